/*
 * Callback that receives the zero-based index of a newly selected segment.
 */
package com.gallabex.cmnobject.ui.SegmentControl;

public interface OnSegmentControlClickListener {

    void onSegmentControlClick(int index);
}
