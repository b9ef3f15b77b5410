package com.galmebex.helper.mvp;

import androidx.annotation.StringRes;

/**
 * Interface này đảm nhận việc sử dụng loading cho từng View, VD như sẽ có 1 popup chạy phần trăm load data cũng khá
 * có ích khi Developer muốn triển khai.
 */
public interface IProgressDialog {

    /**
     * Hiển thị Progress Dialog
     */
    void showProgressDialog();

    /**
     * Ẩn Progress Dialog đi
     */
    void hideProgressDialog();

    /**
     * Đổi text trong ProgressDialog
     */
    void updateProgressDialogMessage(@StringRes int resId);

    /**
     * Đổi text trong ProgressDialog
     */
    void updateProgressDialogMessage(String text);
}
