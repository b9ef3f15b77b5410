/*
 * Three constants, each paired with a readable label in type, such as DISCOUNT to "Discount
 * Based".
 */
package com.galmebex.dao.model

enum class EStandardType(val type: String) {
    DISCOUNT("Discount Based"),
    SPECIAL("Special Use"),
    POINTS("Points Based")
}
