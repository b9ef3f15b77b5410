package com.galmebex.helper.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Interface này đảm nhận việc handle sự kiện click cho toàn bộ ItemView.
 */
public interface IRecyclerViewClickListener<T> {

    /**
     * Receives the clicked item, its parent, the clicked view and its position.
     */
    void onItemViewClicked(T item, ViewGroup viewGroup, View view, int position);

}
