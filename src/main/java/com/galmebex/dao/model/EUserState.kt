/*
 * Three plain states with no data, where BOTH sits beside the logged-in and not-logged-in states.
 */
package com.galmebex.dao.model

enum class EUserState {
    LOGGED_IN,
    NOT_LOGGED_IN,
    BOTH
}
