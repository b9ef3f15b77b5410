/*
 * Tests ApiValidationUtil's two checks, which both produce an ApiServiceException.
 * validateApiResponse turns an error Response into one that keeps the HTTP code and takes the
 * body's "message", or the caller's default when the body has none or is not JSON.
 * validateApiException passes an ApiServiceException through as the same object and maps other
 * exceptions to fixed messages. Without a code argument, the mapped status code is 500.
 */
package com.galmebex.utils

import com.galmebex.exception.ApiServiceException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException

class ApiValidationUtilTest {

    /**
     * Returns the exception thrown for an error response with default "No Gifts". If nothing was
     * thrown, an AssertionError names the code that passed.
     */
    private fun failure(code: Int, body: String): ApiServiceException {
        try {
            ApiValidationUtil.validateApiResponse(
                Response.error<Any>(code, body.toResponseBody("application/json".toMediaType())),
                "No Gifts"
            )
        } catch (e: ApiServiceException) {
            return e
        }
        throw AssertionError("HTTP $code passed validation")
    }

    @Test
    fun httpErrorsKeepTheirCodeAndTheServerMessage() {
        // A success response with a null body must not throw.
        ApiValidationUtil.validateApiResponse(Response.success(null))

        failure(401, """{"message":"Token expired"}""").let {
            assertEquals(401, it.statusCode)
            assertEquals("Token expired", it.message)
        }
        failure(503, """{"message":"App is in maintenance"}""").let {
            assertEquals(503, it.statusCode)
            assertEquals("App is in maintenance", it.message)
        }
        // no message, or a body that is not JSON: the caller's default
        assertEquals("No Gifts", failure(422, """{"error":{"email":["taken"]}}""").message)
        failure(500, "<html>oops</html>").let {
            assertEquals(500, it.statusCode)
            assertEquals("No Gifts", it.message)
        }
    }

    @Test
    fun exceptionsBecomeApiServiceExceptions() {
        val apiException = ApiServiceException("Session expired", 403)
        // The same object comes back, ignoring the message and code passed alongside.
        assertSame(apiException, ApiValidationUtil.validateApiException(apiException, "x", 500))

        ApiValidationUtil.validateApiException(SocketTimeoutException("timeout")).let {
            // A timeout maps to the no-connection message with code 500 when no code is given.
            assertEquals(ApiValidationUtil.NO_CONNECTION_MESSAGE, it.message)
            assertEquals(500, it.statusCode)
        }
        ApiValidationUtil.validateApiException(IOException("closed"), "x", 0).let {
            assertEquals(ApiValidationUtil.NO_CONNECTION_MESSAGE, it.message)
            assertEquals(0, it.statusCode)
        }
        // The exception's own text "No Results" is not used; the default message is.
        ApiValidationUtil.validateApiException(NullPointerException("No Results")).let {
            assertEquals(ApiValidationUtil.DEFAULT_MESSAGE, it.message)
            assertEquals(500, it.statusCode)
        }
        assertEquals("No Hearts", ApiValidationUtil.validateApiException(IllegalStateException(), "No Hearts").message)
        // The result is thrown to show it is an ApiServiceException, and one made from a plain
        // Exception is not unauthorized.
        try {
            throw ApiValidationUtil.validateApiException(Exception())
        } catch (e: ApiServiceException) {
            assertEquals(false, e.isUnAuthorized())
        } catch (e: Exception) {
            fail()
        }
    }
}
