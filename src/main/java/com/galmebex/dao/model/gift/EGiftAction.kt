/*
 * Gift actions, each carrying the string value used on the wire.
 */
package com.galmebex.dao.model.gift

enum class EGiftAction(val value: String) {
    TRASH("trash"),
    /**
     * The enum name differs from its string value here.
     */
    RESTORE("untrash"),
    DELETE("delete"),
}
