/*
 * An Exception carrying an integer statusCode, set by each constructor or left at 0 by the empty
 * one. isUnAuthorized is true only for 401, 403 and 503.
 */
package com.galmebex.exception

class ApiServiceException : Exception {
    fun isUnAuthorized(): Boolean = statusCode == 401 || statusCode == 403 || statusCode == 503

    var statusCode: Int = 0

    constructor() {}
    constructor(message: String, statusCode: Int): super(message) {
        this.statusCode = statusCode
    }
    constructor(message: String, cause: Throwable, statusCode: Int): super(message, cause) {
        this.statusCode = statusCode
    }
    constructor(cause: Throwable, statusCode: Int): super(cause) {
        this.statusCode = statusCode
    }
}
