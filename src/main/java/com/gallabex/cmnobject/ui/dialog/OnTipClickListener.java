/*
 * Single no-argument callback, used to react to a click.
 */
package com.gallabex.cmnobject.ui.dialog;

public interface OnTipClickListener {

    void onClick();
}
