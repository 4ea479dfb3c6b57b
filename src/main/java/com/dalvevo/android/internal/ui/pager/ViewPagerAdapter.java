/*
 * Fragment pager backed by a sparse array keyed by position, so addFrag with an existing position
 * replaces that page. The count is the number of stored fragments, which matches the positions
 * only when they are added as 0, 1, 2 and so on without gaps.
 */
package com.dalvevo.android.internal.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

/**
 * Pages of fixed fragments, each added at its position.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFrag(int position, Fragment fragment) {
        fragments.put(position, fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
