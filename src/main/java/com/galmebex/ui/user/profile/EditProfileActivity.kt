/*
 * Loads the user's profile into a form, lets the user change it and sends the changes through the
 * presenter. onCreate binds the fields and creates the presenter, whose fetched details come back
 * through onBindUserDetails. The country field asks the presenter for a list that showListDialog
 * displays, the birth date comes from a date picker and the photo from a content picker.
 * userDetail, countryId and imageUrl hold what was loaded or picked until onSaveClick builds the
 * UpdateProfileRequest, and a successful update returns through onUpdateSuccess.
 */
package com.galmebex.ui.user.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.galmebex.R
import com.galmebex.custom.CustomGenderTab
import com.galmebex.custom.FormEditText
import com.galmebex.dao.api.ApiServiceUtil
import com.galmebex.dao.model.user.UpdateProfileRequest
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.extension.onBindThumbnailImage
import com.galmebex.helper.MasterData
import com.galmebex.helper.dialog.MasterListAdapter
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.network.CacheInterceptor
import com.galmebex.ui.base.BaseActivity
import java.io.File
import java.util.Calendar
import java.util.Locale

/**
 * Edits the signed-in user's profile: names, gender, mobile, birth date, country and photo. A
 * saved profile ends the screen with RESULT_OK, so the caller reloads what it shows.
 */
class EditProfileActivity : BaseActivity(), EditProfileContract.View {

    companion object {
        /**
         * Request code for the photo picker, checked in onActivityResult.
         */
        private const val REQUEST_PICK_IMAGE = 2
    }

    private lateinit var presenter: EditProfileContract.Presenter
    private lateinit var imgProfile: ImageView
    private lateinit var editFirstName: FormEditText
    private lateinit var editLastName: FormEditText
    private lateinit var genderTab: CustomGenderTab
    private lateinit var editMobile: FormEditText
    private lateinit var editBirthDate: FormEditText
    private lateinit var editCountry: FormEditText

    /**
     * Null until the details load; a save made before then sends no user id.
     */
    private var userDetail: UserDetail? = null
    /**
     * Starts as the loaded country and is replaced by a pick from the country list; the text field
     * only shows the name.
     */
    private var countryId: Int? = null
    /**
     * file:// address of a newly picked photo; UserRepository sends such a file inline.
     */
    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setTitle(R.string.edit_profile)
        setUpToolbar(findViewById<Toolbar>(R.id.toolbar))

        imgProfile = findViewById(R.id.img_profile)
        editFirstName = findViewById(R.id.edit_first_name)
        editLastName = findViewById(R.id.edit_last_name)
        genderTab = findViewById(R.id.gender_tab)
        editMobile = findViewById(R.id.edit_mobile)
        editBirthDate = findViewById(R.id.edit_birth_date)
        editCountry = findViewById(R.id.edit_country)

        imgProfile.setOnClickListener {
            // Any content that reports an image type can be chosen; onActivityResult copies its
            // bytes.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
        }
        editBirthDate.setActionClickListener(View.OnClickListener { showDatePicker() })
        editCountry.setActionClickListener(View.OnClickListener {
            presenter.loadCountryList(R.id.edit_country, getString(R.string.select_country))
        })
        findViewById<View>(R.id.btn_save).setOnClickListener { onSaveClick() }

        // The click listeners above read presenter only when tapped, which is always after this
        // assignment.
        presenter = EditProfilePresenter(this, dataManager, CacheInterceptor(this))
        presenter.fetchUserDetails()
    }

    override fun onDestroy() {
        // Drops the presenter's reference to this screen before the screen is destroyed.
        presenter.onViewDestroy()
        super.onDestroy()
    }

    override fun onBindUserDetails(userDetail: UserDetail) {
        this.userDetail = userDetail
        countryId = userDetail.countryId
        editFirstName.setText(userDetail.firstName)
        editLastName.setText(userDetail.lastName)
        editMobile.setText(userDetail.mobile)
        editBirthDate.setText(userDetail.birthDate)
        editCountry.setText(userDetail.country?.country)
        // The tab selects Male on its own; a click is the only way in to select Female.
        if ("Female".equals(userDetail.gender, ignoreCase = true)) {
            genderTab.findViewById<View>(R.id.female_id).performClick()
        }
        // The picture path goes through ApiServiceUtil.makeUrl before loading; a failed load shows
        // the default profile image, cropped to fill the view.
        imgProfile.onBindThumbnailImage(ApiServiceUtil.makeUrl(userDetail.profilePic),
            RequestOptions().error(R.drawable.img_profile).centerCrop())
    }

    override fun showListDialog(viewId: Int, title: String, masterDataList: List<MasterData>) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_master_list, null)
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setView(dialogView)
            .setNegativeButton(R.string.cancel, null)
            .create()
        val adapter = MasterListAdapter(this, object : OnRecyclerViewClickListener {
            override fun onItemViewClick(item: Any, parent: ViewGroup?, view: View, position: Int) {
                // Items come from masterDataList, so the cast holds, and it smart-casts item for
                // the lines below.
                item as MasterData
                // The list is only ever asked for by the country field.
                if (viewId == R.id.edit_country) {
                    countryId = item.valueId
                    // The id goes into countryId for the request, while the field gets the display
                    // text.
                    editCountry.setText(item.value)
                }
                dialog.dismiss()
            }
        })
        adapter.addItems(masterDataList)
        dialogView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@EditProfileActivity)
            this.adapter = adapter
        }
        // Typing narrows the list and highlights the match.
        dialogView.findViewById<EditText>(R.id.edit_filter).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = adapter.filter(s.toString())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        dialog.show()
    }

    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // The picker opens on today's date. Its months are zero-based, hence month + 1, so month
        // index 2 is written as 03 and %02d pads day 7 to 07, giving the yyyy-MM-dd form.
        DatePickerDialog(this, { _, year, month, day ->
            editBirthDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun onSaveClick() {
        val firstName = editFirstName.getText()
        val lastName = editLastName.getText()
        // Each field's error is set or cleared before the check, so fixing one name removes its
        // old error even while the other name is still empty.
        editFirstName.setError(if (firstName.isEmpty()) getString(R.string.err_first_name_empty) else null)
        editLastName.setError(if (lastName.isEmpty()) getString(R.string.err_last_name_empty) else null)
        if (firstName.isEmpty() || lastName.isEmpty()) return

        // The network is checked only once both names pass.
        if (!isNetworkConnected()) {
            showToastMessage(R.string.no_network)
            return
        }
        val request = UpdateProfileRequest().apply {
            appUserId = userDetail?.id
            this.firstName = firstName
            this.lastName = lastName
            // The gender is sent as the selected tab's text.
            gender = genderTab.getSelectedText()
            mobile = editMobile.getText()
            birthDate = editBirthDate.getText()
            countryId = this@EditProfileActivity.countryId
            // Null when no new photo was picked on this screen.
            imageUrl = this@EditProfileActivity.imageUrl
        }
        presenter.updateProfile(request)
    }

    override fun onUpdateSuccess(message: String) {
        showToastMessage(message)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && uri != null) {
            // The picked content is copied to a file, since the upload reads file:// addresses.
            val file = File(cacheDir, "profile_pic.jpg")
            // use closes both streams whether the copy finishes or fails.
            contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            imageUrl = Uri.fromFile(file).toString()
            // The preview is read from the copied file, the same one the request points at.
            imgProfile.setImageURI(Uri.fromFile(file))
        }
    }
}
