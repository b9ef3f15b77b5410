/*
 * Declares list-style operations for adding, removing and reading adapter items of type T, either
 * by element or by index.
 */
package com.galmebex.helper.recyclerview;

import java.util.List;

/**
 * Adapter data handler interface
 */
public interface AdapterDataHandler<T> {
    void addItem(T item);
    void addItemAt(int index, T item);
    void addAllItem(List<T> item);
    void addItems(List<T> items);
    void removeItem(T item);
    void removeItemAt(int index);
    void removeAll();
    List<T> getItems();
    T getItem(int position);
}
