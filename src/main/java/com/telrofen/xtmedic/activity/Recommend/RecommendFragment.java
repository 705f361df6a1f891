/*
 * Hosts two child fragments under a two-segment control and switches between them: segment 0 shows
 * the book recommendations and segment 1 the selections. The children and the control's listener
 * are created once, on the first onActivityCreated. After that, showFragment hides one child and
 * shows or adds the other in a single transaction. Each onResume relabels the segments and reads
 * the follow-awards flag from DataStoreOpt, jumping to segment 1 when the flag is "true".
 */
package com.telrofen.xtmedic.activity.Recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.ui.SegmentControl.OnSegmentControlClickListener;
import com.gallabex.cmnobject.ui.SegmentControl.SegmentControl;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Selections.SelectionsFragment;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;

// Tab 1 of HomeActivity: shows RecommendViewFragment (books) or SelectionsFragment (awards and institutes).
public class RecommendFragment extends BaseFragment {
    private View mView = null;
    private SegmentControl mSegmentControl = null;
    private RecommendViewFragment mRecommendViewFragment = null;
    private SelectionsFragment mSelectionsFragment = null;
    /**
     * Index of the segment on screen; -1 means nothing has been shown yet, which onResume uses to
     * show segment 0 the first time.
     */
    private int mIndex = -1;
    /**
     * Set after initView so the children and the listener are created once per fragment instance,
     * even when onActivityCreated runs again for a recreated view.
     */
    private boolean bInited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is detached from its previous parent before it is returned again,
        // because a view can have only one parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_recommend, container, false);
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
        mRecommendViewFragment = new RecommendViewFragment();
        mSelectionsFragment = new SelectionsFragment();
        mSegmentControl = (SegmentControl) mView.findViewById(R.id.fragment_recommend_segmentcontrol);
        mSegmentControl.setOnSegmentControlClickListener(new OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                showFragment(index);
            }
        });
    }

    private void showFragment(int index) {
        // A repeated tap on the current segment does nothing.
        if (index == mIndex) {
            return;
        }
        mIndex = index;
        mSegmentControl.setCurrentIndex(index);
        // Any index other than 0 is treated as 1. For example, a first call with 1 gives to =
        // SelectionsFragment and from = RecommendViewFragment; from is not added yet, so the
        // transaction only adds. A later call with 0 hides the selections and adds the
        // recommendations.
        Fragment to = (index == 0) ? mRecommendViewFragment : mSelectionsFragment;
        Fragment from = (index == 0) ? mSelectionsFragment : mRecommendViewFragment;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (from.isAdded()) {
            transaction.hide(from);
        }
        // A child is added only the first time it is needed and is merely hidden afterwards, so
        // its state survives tab switches.
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(R.id.fragment_recommend_framelayout, to);
        }
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSegmentControl.setText(getResources().getString(R.string.recommend_tab_books),
                getResources().getString(R.string.home_tab_selections));

        // "更多精选"/"去看看"跳转过来时显示获奖资源
        String followAwards = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY);
        // Comparing from the literal side also copes with a missing entry that comes back as null.
        if ("true".equals(followAwards)) {
            showFragment(1);
            // SelectionsFragment reads the key while it is created
            getChildFragmentManager().executePendingTransactions();
            // The flag is cleared only after the pending transaction has run, so the child still
            // sees "true". On later resumes the flag is false and mIndex is set, so the current
            // tab is kept.
            DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY, "false");
        } else if (mIndex == -1) {
            showFragment(0);
        }
    }
}
