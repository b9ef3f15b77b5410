package com.galmebex.helper.mvp;

import androidx.annotation.StringRes;

/**
 * Do Presenter không đụng gì tới android, nên Presenter không được phép xài Android Toast trong này.
 * Khi đụng vào vấn đề như show Toast message, thì Presenter thông quá Interaction Interface này
 * để View(Activity) tương tác.
 */
public interface IToastMessage {
    /**
     * Done by Activity Implementation
     */
    void showToastMessage(@StringRes int resId);

    /**
     * Done by Activity Implementation
     */
    void showToastMessage(String text);
}
