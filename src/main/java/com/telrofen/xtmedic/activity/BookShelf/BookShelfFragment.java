/*
 * Hosts the bookshelf screen, which holds one of two child fragments, literature or books, chosen
 * by the build's APP_KEY. The root view is inflated once and reused, and initView runs once per
 * instance to create both children, set the title style and add the first child. With the medic
 * key a segment control swaps the children, and mIndex records which one is showing so onStart can
 * ask it to refresh. Activity results reach the book child only under the foreign-library key.
 */
package com.telrofen.xtmedic.activity.BookShelf;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gallabex.cmnobject.ui.SegmentControl.OnSegmentControlClickListener;
import com.gallabex.cmnobject.ui.SegmentControl.SegmentControl;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;

public class BookShelfFragment extends BaseFragment {
    private View mView = null;
    private RelativeLayout mTextTitleLayout = null;
    private RelativeLayout mSegmentTitleLayout = null;
    private SegmentControl mSegmentControl = null;
    /**
     * 0 means the literature child and 1 the book child; set by segment clicks and forced to 1 for
     * the foreign and XTDREAD keys.
     */
    private int mIndex = 0;
    private BookShelfBookFragment mBookFragment = null;
    private BookShelfLiteratureFragment mLiteratureFragment = null;
    /**
     * Keeps initView to one run even when onActivityCreated is called again for this instance,
     * e.g. after the view is recreated.
     */
    private boolean bInited = false;//fragment是否初始化

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view still attached to an old container is detached first, since Android
        // refuses to add a view that already has a parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!bInited) {
            initView();
            bInited = true;
        }
    }

    private void initView() {
        this.mTextTitleLayout = (RelativeLayout) mView.findViewById(R.id.fragement_bookshelf_title_text);
        this.mSegmentTitleLayout = (RelativeLayout) mView.findViewById(R.id.fragement_bookshelf_title_segment);
        this.mSegmentControl = (SegmentControl) mView.findViewById(R.id.fragment_bookshelf_segmentcontrol);
        // Index 0 shows literature and 1 shows books; each swap is pushed on the back stack, so
        // Back returns to the previous child.
        this.mSegmentControl.setOnSegmentControlClickListener(new OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                Fragment from = null;
                mIndex = index;
                if (index == 0) {
                    from = mLiteratureFragment;
                } else if (index == 1) {
                    from = mBookFragment;
                }

                transaction.replace(R.id.fragment_bookshelf_framelayout, from);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        mSegmentControl.setText(this.getResources().getString(R.string.bookshelf_literature), this.getResources().getString(R.string.bookshelf_book));
        // Both children are created here, before either is added, so onStart and segment clicks
        // can reach them.
        mLiteratureFragment = new BookShelfLiteratureFragment();
        mBookFragment = new BookShelfBookFragment();

        // For APP_FOREIGN or APP_XTDREAD the text title shows and the book child is added; for
        // APP_MEDIC the segment title shows with literature first; any other key shows neither
        // title and adds no child.
        if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN) || AppDefines.APP_KEY.equals(TelroFenDefines.APP_XTDREAD)) {
            //外文图书馆
            mIndex = 1;
            mTextTitleLayout.setVisibility(View.VISIBLE);
            updateTitle(mView, getResources().getString(R.string.home_tab_bookshelf));
            getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_bookshelf_framelayout, mBookFragment).commit();
        } else if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
            mSegmentTitleLayout.setVisibility(View.VISIBLE);
            getActivity().getFragmentManager().beginTransaction().add(R.id.fragment_bookshelf_framelayout, mLiteratureFragment).commit();
        }
    }

    private void updateData() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only APP_FOREIGN resets the title here; XTDREAD gets its title once, in initView.
        if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)) {
            updateTitle(mView, getResources().getString(R.string.home_tab_bookshelf));
        }

        mSegmentControl.setText(this.getResources().getString(R.string.bookshelf_literature), this.getResources().getString(R.string.bookshelf_book));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityCreated has run before the first onStart, so both children exist; the child
        // matching mIndex is refreshed each time the fragment starts.
        if (mIndex == 0) {
            mLiteratureFragment.reflush();
        } else if (mIndex == 1) {
            mBookFragment.reflush();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under other keys the result is not forwarded, and under this key the book child gets it
        // whatever the request code.
        if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)) {
            //外文图书馆下回退
            mBookFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
