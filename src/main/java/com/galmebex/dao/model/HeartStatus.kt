/*
 * Five states like GiftStatus, but with ACTIVE in place of VALID and no EXPIRED state.
 */
package com.galmebex.dao.model

enum class HeartStatus(val status: String) {
    ACTIVE("Active"),
    CANCELLED("Cancelled"),
    TRASHED("Trashed"),
    REDEEMED("Redeemed"),
    DELETED("Deleted")
}
