/*
 * Shows a PDF one page at a time, each page rendered to a bitmap by MuPDFCore from the "filepath"
 * argument. Views are wired in onCreateView, the document is opened in onActivityCreated, and both
 * buttons share one listener that keeps mCurrentPage between 0 and the page count minus one. The
 * core is released in onDestroy.
 */
package com.telrofen.xtmedic.activity.pdf;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.telrofen.xtmedic.R;

public class PdfFragment extends Fragment {
    private View mView = null;
    private ImageView mPageImageView = null;
    private TextView mPageTextView = null;
    private View mPrevButton = null;
    private View mNextButton = null;

    private MuPDFCore mCore = null;
    private int mPageCount = 0;
    private int mCurrentPage = 0;

    /**
     * At the first or last page a click does nothing; with a page count of 0, neither branch can
     * run, so showPage is never reached without a document.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mPrevButton && mCurrentPage > 0) {
                showPage(mCurrentPage - 1);
            } else if (view == mNextButton && mCurrentPage < mPageCount - 1) {
                showPage(mCurrentPage + 1);
            }
        }
    };

    public PdfFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_pdf, container, false);
        mPageImageView = (ImageView) mView.findViewById(R.id.fragment_pdf_imageview_page);
        mPageTextView = (TextView) mView.findViewById(R.id.fragment_pdf_textview_page);
        mPrevButton = mView.findViewById(R.id.fragment_pdf_button_prev);
        mNextButton = mView.findViewById(R.id.fragment_pdf_button_next);
        mPrevButton.setOnClickListener(mOnClickListener);
        mNextButton.setOnClickListener(mOnClickListener);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String filePath = getArguments().getString("filepath");
        try {
            // A failure leaves mCore null, which, like a zero page count, routes to the error text
            // and toast below.
            mCore = new MuPDFCore(getActivity(), filePath);
            mPageCount = mCore.countPages();
        } catch (Exception e) {
            e.printStackTrace();
            mCore = null;
        }

        if (mCore == null || mPageCount == 0) {
            mPageTextView.setText(R.string.pdf_cannot_open);
            ToastOpt.CreateToast(getActivity(), getString(R.string.pdf_cannot_open));
        } else {
            showPage(mCurrentPage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCore != null) {
            mCore.onDestroy();
        }
    }

    private void showPage(int page) {
        mCurrentPage = page;
        int width = getResources().getDisplayMetrics().widthPixels;
        // Height keeps a fixed 297:210 ratio to the screen width: 1080 pixels wide gives
        // 1080*297/210 = 1527 after integer division.
        int height = width * 297 / 210;
        mPageImageView.setImageBitmap(mCore.drawPage(page, width, height));
        mPageTextView.setText((page + 1) + " / " + mPageCount);
    }
}
