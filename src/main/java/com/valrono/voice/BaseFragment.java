/*
 * Base fragment that waits to load until its view exists and it is visible. Visibility arrives by
 * two routes: setUserVisibleHint when the fragment is paged, and onHiddenChanged when it is shown
 * or hidden. Both lead to tryLoadData or releaseData. Subclasses supply the view and the init,
 * load and release steps.
 */
package com.valrono.voice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    //是否对用户可见
    public boolean visibleToUser;
    //标志位，标志已经初始化过
    private boolean viewCreated;
    //是否第一次加载
    private boolean firstLoad = true;

    protected View rootView = null;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onVisible() {
        tryLoadData();
    }

    protected void onInvisible() {
        // Runs even if the view was never created, so releaseData must cope when nothing is
        // loaded.
        releaseData();
    }

    protected void tryLoadData() {
        // Both flags are needed because a visibility hint can arrive before onCreateView; in that
        // case loading waits for the view. initView and loadData run again every time the fragment
        // becomes visible, not only the first time.
        if (viewCreated && visibleToUser) {
            firstLoad = false;
            initView();
            loadData();
        }
    }

    protected abstract void loadData();

    protected abstract void releaseData();

    protected abstract void initView();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstLoad = true;
        View rootView = createView(inflater, container, savedInstanceState);
        // Set before tryLoadData so a fragment that is already visible loads at once.
        viewCreated = true;
        tryLoadData();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }
    }
}
