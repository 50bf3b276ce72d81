/*
 * Serves a ViewPager's pages from a map keyed by page index, with the page count passed in
 * separately. The BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT mode passed to the superclass lets only
 * the shown page reach the resumed state.
 */
package com.landelia.android.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Map;

/**
 * ViewPager 的 Fragment 适配器，map 的 key 为页码（从 0 开始）。只有当前页进入 resumed，其余页面懒加载
 */
public class PageAdapter extends FragmentPagerAdapter {

    private final int count;
    private final Map<Integer, ? extends Fragment> map;

    public PageAdapter(FragmentManager fm, int count, Map<Integer, ? extends Fragment> map) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        this.map = map;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Count and map are not checked against each other, so every index below count needs an
        // entry; for example, a count of 3 needs keys 0, 1 and 2.
        return map.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
