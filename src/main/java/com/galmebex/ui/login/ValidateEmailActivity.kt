/*
 * Asks the user for an email address and routes them by whether the server knows it. A 200 or 201
 * from checkUser opens LoginEmailActivity, a 404 opens RegisterActivity, and both receive the
 * address under the "email" extra key. onCreate binds the field and the Continue button and keeps
 * the button enabled only while the field has text. onClickContinue validates the address and the
 * network state before enqueuing the request, and both callback methods hide the progress dialog
 * it shows.
 */
package com.galmebex.ui.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.Toolbar
import com.galmebex.R
import com.galmebex.custom.CardButton
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiService
import com.galmebex.dao.model.user.CheckUserRequest
import com.galmebex.dao.model.user.RegisterResponse
import com.galmebex.exception.ApiServiceException
import com.galmebex.extension.navigateTo
import com.galmebex.network.ApiRetrofit
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.login.email.LoginEmailActivity
import com.galmebex.ui.login.register.RegisterActivity
import com.galmebex.utils.ValidationUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ValidateEmailActivity : BaseActivity() {

    private lateinit var editEmail:FormEditText
    private lateinit var btnContinue:CardButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_email)

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolBar)

        editEmail = findViewById(R.id.edit_email)

        btnContinue = findViewById(R.id.btn_continue)
        btnContinue.setOnClickListener {
          onClickContinue()
        }

        // Looks up the same view that editEmail already holds; the watcher enables Continue only
        // while there is text.
        findViewById<FormEditText>(R.id.edit_email).editText?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                btnContinue.isEnabled = text.isNotEmpty()
            }
        })
    }

    private fun onClickContinue(){
        val emailValue = editEmail.getText()
        // Invalid input leaves the user on this screen with a toast so they can correct it.
        if(ValidationUtil.validateEmail(emailValue).not()){
            showToastMessage("this field is required")
            return
        }

        if(isNetworkConnected().not()){
            showToastMessage(R.string.no_network)
            return
        }

        val request = CheckUserRequest()
        request.email = emailValue
        val call = ApiRetrofit.createService(ApiService::class.java)
            .checkUser(request)
        // Shown after the call is built and before it is enqueued, and hidden in both callback
        // methods.
        showProgressDialog(null)
        call.enqueue(object : Callback<RegisterResponse> {
            override fun onResponse(call: Call<RegisterResponse>,
                response: Response<RegisterResponse>?) {
                try {
                    // A null response becomes an ApiServiceException, so the catch shows "Empty
                    // Response" and the dialog is still hidden afterwards.
                    response?:throw ApiServiceException("Empty Response",500)
                    when (response.code()) {
                        201, 200 -> {
                            val bundle = Bundle()
                            // The literal "email" is the same string as
                            // ResendVerificationActivity.EMAIL.
                            bundle.putString("email",emailValue)
                            navigateTo(LoginEmailActivity::class.java,bundle)
                        }
                        // unknown user: continue with registration
                        404 ->{
                            val bundle = Bundle()
                            bundle.putString("email",emailValue)
                            navigateTo(RegisterActivity::class.java,bundle)
                        }
                        else -> {
                            // Any other status, for example 500 or 401, only shows a toast and
                            // leaves the user here to try again.
                            showToastMessage("Failed response")
                        }
                    }
                }catch (ase:ApiServiceException){
                    showToastMessage(ase.message.toString())
                }
                hideProgressDialog()
            }

            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {
                hideProgressDialog()
                // Shows the throwable's own message, which may be null, without passing it through
                // ApiValidationUtil as the resend screen does.
                showToastMessage(t.message)
            }
        })
    }

}
