/*
 * Custom view that measures, draws and hit-tests a horizontal strip split into equal-width
 * segments. Labels come from a pipe-separated XML attribute or from setText. The size is derived
 * from the widest label plus gaps, and drawing fills the selected segment inside a rounded
 * outline. A touch release maps its x position to a segment index. setCurrentIndex changes the
 * selection silently, while a tap changes it and notifies the listener only when the index
 * differs.
 */
package com.gallabex.cmnobject.ui.SegmentControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.gallabex.cmnobject.R;

/** A row of equal segments with text; the selected one is filled; clicks report the segment index. */
public class SegmentControl extends View {

    /**
     * Segment labels; an empty array draws nothing and ignores touches.
     */
    private String[] mTexts = new String[0];
    private int mCurrentIndex = 0;
    /**
     * Used for the outline, the dividers, the selected fill and unselected text; selected text
     * uses mSelectedTextColor so it stands out on the fill.
     */
    private int mColor;
    private int mSelectedTextColor;
    private float mCornerRadius;
    /**
     * Padding in px on each side of a label, horizontally and vertically.
     */
    private int mHorizonGap;
    private int mVerticalGap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private OnSegmentControlClickListener mListener = null;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        // The default text size is 14 sp converted to px.
        float textSize = a.getDimension(R.styleable.SegmentControl_android_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        mCornerRadius = a.getDimension(R.styleable.SegmentControl_cornerRadius, 4 * density);
        mColor = a.getColor(R.styleable.SegmentControl_selectedBackgroundColors, Color.WHITE);
        mSelectedTextColor = a.getColor(R.styleable.SegmentControl_selectedTextColors, Color.parseColor("#004983"));
        String texts = a.getString(R.styleable.SegmentControl_texts);
        // A single gaps value sets both paddings: horizontal defaults to twice it and vertical to
        // it, so 6 dp at density 2 gives 24 px and 12 px.
        int gap = a.getDimensionPixelSize(R.styleable.SegmentControl_gaps, (int) (6 * density));
        mHorizonGap = a.getDimensionPixelSize(R.styleable.SegmentControl_horizonGap, gap * 2);
        mVerticalGap = a.getDimensionPixelSize(R.styleable.SegmentControl_verticalGap, gap);
        mCurrentIndex = a.getInt(R.styleable.SegmentControl_selectedIndex, 0);
        a.recycle();
        mPaint.setTextSize(textSize);
        if (texts != null) {
            // The pipe is escaped because split takes a regex: "Day|Week|Month" gives three
            // segments.
            mTexts = texts.split("\\|");
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public void setText(String... texts) {
        mTexts = texts == null ? new String[0] : texts;
        // Resets the selection to the first segment when it would fall past the end of the new
        // labels.
        if (mCurrentIndex >= mTexts.length) {
            mCurrentIndex = 0;
        }
        // New labels can change the measured size, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setCurrentIndex(int index) {
        // There is no range check and no listener call; an out-of-range index leaves no segment
        // filled.
        mCurrentIndex = index;
        invalidate();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = 0;
        for (String text : mTexts) {
            maxText = Math.max(maxText, mPaint.measureText(text == null ? "" : text));
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Every segment is as wide as the widest label: labels 40 and 60 px wide with a 24 px
        // horizontal gap give (60 + 48) × 2 = 216 px. With no labels the width still covers one
        // empty segment.
        int width = (int) ((maxText + 2 * mHorizonGap) * Math.max(1, mTexts.length));
        // The height is the font's ascent-to-descent span plus the vertical gap above and below.
        int height = (int) (fm.descent - fm.ascent + 2 * mVerticalGap);
        // resolveSize lets an exact or at-most parent constraint override this wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mTexts.length;
        if (count == 0) {
            return;
        }
        // The stroke is at least 1 px and otherwise about 1 dp.
        float stroke = Math.max(1, getResources().getDisplayMetrics().density);
        float w = getWidth();
        float h = getHeight();
        float segment = w / count;
        // Inset by half the stroke so the whole width of the outline stays inside the view.
        mRect.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        mPath.reset();
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);

        mPaint.setColor(mColor);
        if (mCurrentIndex >= 0 && mCurrentIndex < count) {
            canvas.save();
            // Clipping to the rounded path keeps a filled end segment from poking past the
            // corners.
            canvas.clipPath(mPath);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(segment * mCurrentIndex, 0, segment * (mCurrentIndex + 1), h, mPaint);
            canvas.restore();
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawPath(mPath, mPaint);
        // Dividers go only between segments, so n segments get n − 1 lines.
        for (int i = 1; i < count; i++) {
            canvas.drawLine(segment * i, 0, segment * i, h, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so subtracting the midpoint of ascent
        // and descent moves the baseline below h/2.
        float baseline = h / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentIndex ? mSelectedTextColor : mColor);
            canvas.drawText(mTexts[i] == null ? "" : mTexts[i], segment * i + segment / 2, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTexts.length == 0 || !isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The index is x divided by the segment width: a release at x = 250 on a 300 px
            // control with three segments gives 2. A release past the right edge gives an index of
            // count or more, which is ignored.
            int index = (int) (event.getX() / (getWidth() / (float) mTexts.length));
            if (index >= 0 && index < mTexts.length && index != mCurrentIndex) {
                mCurrentIndex = index;
                invalidate();
                if (mListener != null) {
                    mListener.onSegmentControlClick(index);
                }
            }
            // performClick runs on every release, even when the selection did not change.
            performClick();
        }
        // Consuming every event, the down included, is what lets this view receive the later up.
        return true;
    }
}
