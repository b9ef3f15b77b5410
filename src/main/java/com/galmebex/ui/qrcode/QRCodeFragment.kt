/*
 * Shows the user's own QR code and sends a scanned prepared code to the presenter to claim hearts.
 * onViewCreated builds the presenter and asks it for the user detail, which returns through
 * onBindUserDetail. The scan button opens QRScannerActivity, whose code comes back in
 * onActivityResult and goes to assignPreparedHeart, answered by onAssignedPoint or
 * showDialogMessage. The presenter lives with the view: a new one is made in each onViewCreated
 * and detached in onDestroyView.
 */
package com.galmebex.ui.qrcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.galmebex.R
import com.galmebex.dao.model.heart.AssignedPointResponse
import com.galmebex.dao.model.user.UserDetail
import com.galmebex.ui.base.BaseFragment
import com.galmebex.ui.home.IHomeCallback
import com.galmebex.ui.offer.ConfirmPromptDialogFragment
import com.galmebex.ui.offer.PointDialogFragment
import com.galmebex.ui.qr.QRScannerActivity

/**
 * The QR tab: shows the signed-in user's own code, and scans a prepared code at a branch to claim
 * hearts, whose result is shown in PointDialogFragment.
 */
class QRCodeFragment : BaseFragment(), QRCodeContract.View {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the scanner's reply.
         */
        private const val REQUEST_SCAN = 10
        private const val QR_SIZE = 512

        fun newInstance(): QRCodeFragment {
            val fragment = QRCodeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Null when the host activity is not an IHomeCallback; the toolbar then gets no drawer toggle.
     */
    private var iHomeCallback: IHomeCallback? = null
    private lateinit var presenter: QRCodeContract.Presenter
    private lateinit var imgQrCode: ImageView
    private lateinit var textQrCode: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iHomeCallback?.setupDrawerToggle(view.findViewById<Toolbar>(R.id.toolbar), R.string.title_qr)
        imgQrCode = view.findViewById(R.id.img_qr_code)
        textQrCode = view.findViewById(R.id.text_qr_code)
        view.findViewById<View>(R.id.btn_scan).setOnClickListener {
            startActivityForResult(Intent(requireContext(), QRScannerActivity::class.java), REQUEST_SCAN)
        }

        // Created after the views are bound, since the user detail reply writes into imgQrCode and
        // textQrCode.
        presenter = QRCodePresenter(this, dataManager)
        presenter.fetchUserDetail()
    }

    override fun onDestroyView() {
        presenter.onViewDestroy()
        super.onDestroyView()
    }

    override fun onBindUserDetail(userDetail: UserDetail) {
        val qrCode = userDetail.qrCode
        // A user without a code gets a message in place of the text and no bitmap.
        if (qrCode.isNullOrEmpty()) {
            textQrCode.setText(R.string.msg_no_qr_code)
            return
        }
        textQrCode.text = qrCode
        imgQrCode.setImageBitmap(encodeQrCode(qrCode))
    }

    /**
     * Draws the code as a black-on-white QR bitmap of QR_SIZE pixels square.
     */
    private fun encodeQrCode(content: String): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
        // Pixel i sits at column i % width and row i / width; with a width of 512, pixel 1030 is
        // column 6 of row 2. The matrix's own width and height are used here rather than QR_SIZE.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val code = data?.getStringExtra(QRScannerActivity.REGISTRATION_ID)
        // Only a successful scan with a non-empty code reaches the presenter; a cancelled scan or
        // a missing extra does nothing.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && !code.isNullOrEmpty()) {
            presenter.assignPreparedHeart(code)
        }
    }

    override fun onAssignedPoint(assignedPointResponse: AssignedPointResponse) {
        PointDialogFragment.newInstance().apply {
            setAssignPointResponse(assignedPointResponse)
        }.show(childFragmentManager, "dialog-tag")
    }

    override fun showDialogMessage(message: String) {
        val args = Bundle().apply {
            putString(ConfirmPromptDialogFragment.SUB_TITLE, message)
            // SUCCESS false marks the prompt as a failure notice, shown with the heart icon.
            putBoolean(ConfirmPromptDialogFragment.SUCCESS, false)
            putInt(ConfirmPromptDialogFragment.ICON_DRAWABLE_ID, R.drawable.ic_heart_24dp)
        }
        // Both dialogs are shown on the child fragment manager under the same tag.
        ConfirmPromptDialogFragment.newInstance(args).show(childFragmentManager, "dialog-tag")
    }
}
