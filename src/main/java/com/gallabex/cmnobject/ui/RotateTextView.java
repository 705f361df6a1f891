/*
 * The angle comes from the degree attribute in XML (default 0) or from setDegrees, and the canvas
 * is rotated before the normal text drawing runs.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallabex.cmnobject.R;

/** TextView drawn rotated by a number of degrees around its centre. */
public class RotateTextView extends TextView {

    private int mDegrees = 0;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.rotatetextview_viewstyle);
        mDegrees = a.getInt(R.styleable.rotatetextview_viewstyle_degree, 0);
        a.recycle();
    }

    public void setDegrees(int degrees) {
        mDegrees = degrees;
        // Only a redraw is requested; the layout size is not recomputed for the new angle.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore bracket the rotation so it affects only this view's drawing, not
        // whatever the parent draws afterwards.
        canvas.save();
        canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
