package com.rallano.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类给出布局 id，在 initView 中初始化控件
 */
public abstract class AbsBaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewID(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    /**
     * @return 布局 id
     */
    protected abstract int getContentViewID();

    /**
     * 布局加载完成后调用
     */
    protected abstract void initView(View view, Bundle savedInstanceState);
}
