/*
 * Base for fragments that pair with a presenter. onAttach caches the context and host activity,
 * onCreate builds the presenter, onCreateView inflates the subclass's layout, and onViewCreated
 * hands the view to initView. Because of that order, initView can rely on mContext, mActivity and
 * mPresenter being set. The getters give Kotlin subclasses property-style access to the same
 * fields.
 */
package com.bririlia.fish.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

// Java on purpose: callers use both mContext and getMContext() (and the like); only a Java field plus getter gives Kotlin both.
public abstract class BaseFragment<P extends BaseContract.IPresenter<?>> extends Fragment {

    protected P mPresenter;
    protected Context mContext;
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the fragment manager; container
        // only supplies the layout params.
        return inflater.inflate(getFragmentLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    public P getMPresenter() {
        return mPresenter;
    }

    public Context getMContext() {
        return mContext;
    }

    public FragmentActivity getMActivity() {
        return mActivity;
    }

    public int getStatusBarHeight() {
        // Looks up the platform's status bar dimension by name; if it is not found the id is 0 and
        // the height falls back to 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    protected abstract P initPresenter();

    protected abstract int getFragmentLayoutID();

    protected abstract void initView(View view, Bundle savedInstanceState);
}
