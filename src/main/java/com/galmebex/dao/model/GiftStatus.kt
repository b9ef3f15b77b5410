/*
 * Six gift states, each with its name as a capitalized word in status, such as VALID to "Valid".
 */
package com.galmebex.dao.model

enum class GiftStatus(val status: String) {
    VALID("Valid"),
    EXPIRED("Expired"),
    REDEEMED("Redeemed"),
    CANCELLED("Cancelled"),
    TRASHED("Trashed"),
    DELETED("Deleted")
}
