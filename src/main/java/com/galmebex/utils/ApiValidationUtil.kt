package com.galmebex.utils

import com.galmebex.dao.model.ErrorResponse
import com.galmebex.exception.ApiServiceException
import com.google.gson.GsonBuilder
import retrofit2.Response
import java.io.IOException

/**
 * Turns failed HTTP replies and thrown exceptions into ApiServiceException, whose statusCode the
 * handlers act on (401/403 log out, 503 offline mode).
 */
object ApiValidationUtil {

    const val DEFAULT_MESSAGE = "Something went wrong, Try again"
    const val NO_CONNECTION_MESSAGE = "No internet connection, check your connection and try again"

    /**
     * Throws for a non-2xx reply: the message is the error body's "message" when it has one, else
     * defaultMessage; the status code is the HTTP code. A 2xx reply passes, whatever its body.
     */
    @JvmStatic
    @JvmOverloads
    fun validateApiResponse(response: Response<*>, defaultMessage: String = DEFAULT_MESSAGE) {
        if (response.isSuccessful) return
        val message = try {
            response.errorBody()?.string()?.let { body ->
                GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(body, ErrorResponse::class.java)?.message
            }
        } catch (e: Exception) {
            null
        }
        throw ApiServiceException(if (message.isNullOrBlank()) defaultMessage else message, response.code())
    }

    /**
     * An ApiServiceException is returned as it is; a failed connection (IOException) gets the
     * no-connection message; anything else gets defaultMessage. Both keep statusCode.
     */
    @JvmStatic
    @JvmOverloads
    fun validateApiException(
        e: Exception,
        defaultMessage: String = DEFAULT_MESSAGE,
        statusCode: Int = 500
    ): ApiServiceException = when (e) {
        is ApiServiceException -> e
        is IOException -> ApiServiceException(NO_CONNECTION_MESSAGE, e, statusCode)
        else -> ApiServiceException(defaultMessage, e, statusCode)
    }
}
