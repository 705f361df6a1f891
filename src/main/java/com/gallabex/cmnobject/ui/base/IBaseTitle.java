/*
 * Click callbacks for the left and right image views and text views of a title bar.
 */
package com.gallabex.cmnobject.ui.base;

import android.view.View;

public interface IBaseTitle {

    void onLeftImageViewClicked(View view);

    void onRightImageViewClicked(View view);

    void onLeftTextViewClicked(View view);

    void onRightTextViewClicked(View view);
}
