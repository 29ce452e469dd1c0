package com.igexin.push.popup;

/** Told when a view of the popup is clicked. */
public interface PopupCallback<T> {
    void onViewClicked(T view);
}
