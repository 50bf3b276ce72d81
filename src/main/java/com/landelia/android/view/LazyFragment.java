/*
 * Calls lazyInit once per view lifetime, the first time the fragment is both resumed and not
 * hidden. isLoaded blocks repeat calls, and onDestroyView clears it.
 */
package com.landelia.android.view;

import androidx.fragment.app.Fragment;

/**
 * 懒加载：第一次可见（onResume 且未隐藏）时调用 lazyInit，视图重建后重新计算
 */
public abstract class LazyFragment extends Fragment {

    private boolean isLoaded = false;

    @Override
    public void onResume() {
        super.onResume();
        checkLazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers fragments revealed by a show transaction, which get no new onResume.
        if (!hidden && isResumed()) {
            checkLazyInit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoaded = false;
    }

    private void checkLazyInit() {
        // The hidden check stops fragments that are resumed but hidden, as in show/hide tab
        // setups, from initializing early.
        if (!isLoaded && !isHidden()) {
            isLoaded = true;
            lazyInit();
        }
    }

    /**
     * 是否已经执行过 lazyInit
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public abstract void lazyInit();
}
