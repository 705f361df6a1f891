/*
 * Feeds a ViewPager from a caller-supplied fragment list: position n returns the n-th fragment,
 * and the page count is the list size. The list is held by reference, so changes the caller makes
 * to it are seen here.
 */
package com.telrofen.xtmedic.adapter.Resource;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

// Pages of the search result ViewPager, one fragment each.
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
