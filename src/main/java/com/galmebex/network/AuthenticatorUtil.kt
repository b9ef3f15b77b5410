package com.galmebex.network

import okhttp3.Response

object AuthenticatorUtil {

    /**
     * How many times this request has been answered: this response and every prior one.
     */
    @JvmStatic
    fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }
}
