package com.galmebex.dao.model

/**
 * type is set per constant, so reordering constants leaves each code unchanged.
 */
enum class LoggedInMode(val type: Int, val source: String) {
    LOGGED_OUT(0, "Log out"),
    GOOGLE(1, "Google"),
    FB(2, "Facebook"),
    EMAIL(3, "Email"),
    GUEST(4, "Guest")
}
