/*
 * Drives the sign-up screen: it reads the form into a RegisterRequest, checks it locally, then
 * posts it through a Retrofit ApiService and reacts to the HTTP status. A click on the register
 * button hides the keyboard and shows a progress dialog, builds the request, and validates it.
 * Validation either calls doRegister or hides the progress dialog. The network callback hides the
 * dialog, then turns every error outcome into an ApiServiceException caught in one place: status
 * 503 goes to offlineMode, any other status to an alert. A successful sign-up shows a dialog that
 * can only be closed with OK, which opens LoginActivity and closes this screen.
 */
package com.galmebex.ui.login.register

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.GsonBuilder
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.ErrorResponse
import com.galmebex.dao.model.user.RegisterRequest
import com.galmebex.dao.model.user.RegisterResponse
import com.galmebex.exception.ApiServiceException
import com.galmebex.extension.hideSoftInput
import com.galmebex.extension.navigateTo
import com.galmebex.extension.showAlertDialog
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.login.main.LoginActivity
import com.galmebex.utils.ApiValidationUtil
import com.galmebex.utils.ValidationUtil
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class RegisterActivity : BaseActivity() {

    companion object {
        private const val TAG = "RegisterActivity"
    }
    /**
     * These form fields are bound in onCreate, so using them before setContentView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var editFirstName: FormEditText
    private lateinit var editLastName: FormEditText
    private lateinit var editEmail: FormEditText
    private lateinit var editPassword: FormEditText
    private lateinit var editConfirmPassword: FormEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        editFirstName = findViewById(R.id.edit_first_name)
        editLastName = findViewById(R.id.edit_last_name)
        editEmail = findViewById(R.id.edit_email)
        editPassword = findViewById(R.id.edit_password)
        editConfirmPassword = findViewById(R.id.edit_confirm_password)
        // A caller can prefill the email field through an "email" extra. Without extras the field
        // keeps its layout default.
        intent.extras?.let {
            editEmail.setText(it.getString("email", null))
        }
        findViewById<CardButton>(R.id.btn_register).setOnClickListener {
            onClickRegister(it)
        }
    }

    private fun onClickRegister(view: View) {
        hideSoftInput(view)
        editFirstName.error = null
        // The progress dialog is shown before validation runs, so every failing validation branch
        // must call its failure callback to dismiss it.
        showProgressDialog("Registering...")
        val detail = getRegisterDetail()
        // On success the dialog stays visible across the network call; the Retrofit callback hides
        // it.
        validateRegistration(detail, ::doRegister, this::hideProgressDialog)
    }

    /**
     * All five field errors are cleared first, and then the checks run in order and stop at the
     * first failure, so at most one field shows an error. For example, an empty last name together
     * with a malformed email reports only the last name.
     */
    private fun validateRegistration(
        registerDetail: RegisterRequest, success: (RegisterRequest) -> Unit, failure: () -> Unit
    ) {
        editFirstName.error = null
        editLastName.error = null
        editEmail.error = null
        editPassword.error = null
        editConfirmPassword.error = null

        when {
            registerDetail.firstName.isNullOrEmpty() -> {
                editFirstName.error = getString(R.string.err_first_name_empty)
                failure.invoke()
            }
            registerDetail.lastName.isNullOrEmpty() -> {
                editLastName.error = getString(R.string.err_last_name_empty)
                failure.invoke()
            }
            registerDetail.email.isNullOrEmpty() -> {
                editEmail.error = getString(R.string.err_valid_email)
                failure.invoke()
            }
            !ValidationUtil.validateEmail(registerDetail.email) -> {
                editEmail.error = getString(R.string.err_invalid_email)
                failure.invoke()
            }
            registerDetail.password.isNullOrEmpty() -> {
                editPassword.error = getString(R.string.err_password_empty)
                failure.invoke()
            }
            !ValidationUtil.isPasswordValid(registerDetail.password) -> {
                editPassword.error =
                    getString(R.string.err_pass_validation)
                failure.invoke()
            }
            // The confirm-password value is read straight from the view, because getRegisterDetail
            // does not copy it into the request.
            editConfirmPassword.text.isEmpty() -> {
                editConfirmPassword.error = getString(R.string.error_confirm_pass_empty)
                failure.invoke()
            }
            // Kotlin != here means equals, so this compares the two values by content rather than
            // by reference.
            editConfirmPassword.text != registerDetail.password -> {
                editConfirmPassword.error = getString(R.string.err_password_mismatch)
                failure.invoke()
            }
            else -> {
                success.invoke(registerDetail)
            }
        }
    }

    private fun doRegister(registerDetail: RegisterRequest) {
        val defaultMessage ="Could not Register you, Please try again"
        val service = ApiRetrofit.createService(ApiService::class.java)
        service.postRegisterRequest(registerDetail).enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(
                call: Call<RegisterResponse>,
                response: Response<RegisterResponse>
            ) {
                // The dialog is hidden before any branch runs, so it is gone even when a branch
                // throws.
                hideProgressDialog()
                try {
                    when (response.code()) {
                        // Both 200 and 201 count as success. A missing body becomes an exception
                        // with code 404, which the catch below shows as an alert with
                        // defaultMessage.
                        HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                            onSuccessResponse(
                                response.body() ?: throw ApiServiceException(
                                    defaultMessage,
                                    HttpURLConnection.HTTP_NOT_FOUND
                                )
                            )
                        }
                        // A 422 response carries field errors in its error body. Any exception
                        // here is replaced by a code-500 exception with defaultMessage, including
                        // the one validateError throws when the errors object is null.
                        422 -> {
                            try {
                                val registerResponse = GsonBuilder().create().fromJson(
                                    response.errorBody()?.string(), RegisterResponse::class.java
                                )
                                validateError(registerResponse)
                            } catch (ex: Exception) {
                                throw ApiServiceException(defaultMessage, HttpURLConnection.HTTP_INTERNAL_ERROR)
                            }
                        }
                        // This branch always ends in an ApiServiceException with code 503, which
                        // the catch below routes to offlineMode. The server's message is used when
                        // present; otherwise a fixed inactive-app text is used.
                        HttpURLConnection.HTTP_UNAVAILABLE->{
                            try{
                                val errorBody = response.errorBody()?.string()
                                // Fails with a JSONException when the body is not a JSON object
                                JSONObject(errorBody)
                                val errorResponse = GsonBuilder()
                                    .serializeNulls().excludeFieldsWithoutExposeAnnotation().create().fromJson(errorBody, ErrorResponse::class.java)
                                val message = errorResponse.message ?: "App status is in-active, Contact administrator"
                                throw ApiServiceException(message, response.code())
                            }catch (ex: Exception){
                                // An ApiServiceException thrown inside the try is rethrown
                                // unchanged, so the server's message is kept. Any other exception,
                                // such as a parse error, gets the fixed text.
                                throw if(ex is ApiServiceException){
                                    ex
                                }else {
                                    ApiServiceException("App status is in-active, Contact administrator", response.code())
                                }
                            }

                        }
                        else -> {
                            // For any other status, the error body's message is shown as a toast
                            // before the field errors are checked. A failure while parsing or
                            // showing the toast becomes a code-500 exception.
                            val registerResponse = try {
                                GsonBuilder().create().fromJson(
                                    response.errorBody()?.string(), RegisterResponse::class.java
                                ).also { showToastMessage(it.message) }
                            } catch (ex: Exception) {
                                throw ApiServiceException(defaultMessage, HttpURLConnection.HTTP_INTERNAL_ERROR)
                            }

                            // An error status carries no body(); its field errors are in the
                            // error body parsed above.
                            validateError(registerResponse)
                        }

                    }
                } catch (apiException: ApiServiceException) {
                    // Only ApiServiceException is caught here, so it is the single route by which
                    // response errors reach the user.
                    when (apiException.statusCode) {
                        HttpURLConnection.HTTP_UNAVAILABLE -> {
                            offlineMode(apiException.message)
                        }
                        else -> showAlertDialog(
                            message = apiException.message ?: defaultMessage
                        )
                    }
                }
            }

            // The dialog cannot be cancelled with back or by touching outside it. OK is the only
            // way on, and finish() keeps the form out of the back stack.
            private fun onSuccessResponse(registerResponse: RegisterResponse) {
                val dialog = AlertDialog.Builder(this@RegisterActivity, R.style.AlertDialogTheme)
                    .setMessage(registerResponse.message)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        navigateTo(LoginActivity::class.java)
                        finish()
                    }
                    .create()
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }

            // Field errors are checked in a fixed order: email, then password, then gender. Only
            // the first non-empty one is shown. For example, email ["taken"] and password
            // ["short"] show only "taken". A null errors object throws using the response's own
            // statusCode, and no matching error shows an alert with defaultMessage.
            private fun validateError(registerResponse: RegisterResponse) {
                val errors = registerResponse.error
                    ?: throw ApiServiceException(defaultMessage, registerResponse.statusCode)

                val emailError = errors.email?.getErrorMessage()
                if (!emailError.isNullOrEmpty()) {
                    editEmail.error = emailError
                    showToastMessage(emailError)
                    return
                }

                val passError = errors.password?.getErrorMessage()
                if (!passError.isNullOrEmpty()) {
                    editPassword.error = passError
                    showToastMessage(passError)
                    return
                }

                val genderError = errors.gender?.getErrorMessage()
                if (!genderError.isNullOrEmpty()) {
                    showToastMessage(genderError)
                    return
                }

                showAlertDialog(
                    message = defaultMessage
                )
            }

            // This joins the messages with newlines, so ["a", "b"] becomes "a\nb". Both a null
            // list and an empty list give "", which the callers treat as no error.
            private fun List<String>?.getErrorMessage(): String {
                if (this == null) {
                    return ""
                }
                var message = ""
                this.forEachIndexed { index, s ->
                    message += if (index == 0) {
                        s
                    } else {
                        "\n" + s
                    }
                }
                return message
            }

            // This runs when no HTTP response arrives at all. ApiValidationUtil turns the
            // throwable into an exception whose message is shown as a toast.
            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                hideProgressDialog()
                val exception = ApiValidationUtil.validateApiException(t as Exception, defaultMessage)
                showToastMessage(exception.message)
            }
        })
    }

    /**
     * Only the first name, last name, email and password are copied into the request; the
     * confirm-password value is checked separately in validateRegistration.
     */
    private fun getRegisterDetail(): RegisterRequest{
        val request = RegisterRequest()
        request.firstName = editFirstName.text
        request.lastName = editLastName.text
        request.email = editEmail.text
        request.password = editPassword.text
        return request
    }
}
