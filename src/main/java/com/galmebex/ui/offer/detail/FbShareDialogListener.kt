/*
 * Dialog click listener that ignores every button press and does nothing.
 */
package com.galmebex.ui.offer.detail

import android.content.DialogInterface

internal object FbShareDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // pass
    }
}
