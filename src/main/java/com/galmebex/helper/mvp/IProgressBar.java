package com.galmebex.helper.mvp;

/**
 * Interface này đảm nhận việc sử dụng loading cho từng View, VD như sẽ có 1 progressbar chạy đều đều để tạo cảm giác
 * đang load data cho User.
 */
public interface IProgressBar {

    /**
     * Show chi tiết bên IProgressDialog Interface.
     */
    void showProgress();

    /**
     * Show chi tiết bên IProgressDialog Interface.
     */
    void hideProgress();
}
