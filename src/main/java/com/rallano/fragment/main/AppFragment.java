/*
 * Shows two app entries and opens the chosen app's URL in a web view after checking the logged-in
 * user's type. The list of apps is read from the local database when the view is built, and again
 * whenever an AppListEvent arrives over EventBus. A click before that list holds the app gets a
 * wait message instead. EventBus registration runs from onCreate to onDestroy, which is longer
 * than the view's life, so a sync event can reload the list while no view is shown.
 */
package com.rallano.fragment.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.base.AbsBaseFragment;
import com.rallano.bean.App;
import com.rallano.event.AppListEvent;
import com.rallano.event.BaseEvent;
import com.rallano.function.login.data.LoginSPInterface;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.DialogUtils;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 应用管理
 */
public class AppFragment extends AbsBaseFragment {
    @ViewInject(R.id.app_yuecai)
    private RelativeLayout app_yuecai;
    @ViewInject(R.id.app_bilian)
    private RelativeLayout app_bilian;

    /**
     * Apps read from CommonDBUtils; null until initView runs, and replaced wholesale on each
     * reload.
     */
    private List<App> apps;

    /**比联网id                   */ public static final String BILIANWANG = "101";
    /**月采id                     */ public static final String YUECAI = "102";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, paired with the unregister in onDestroy, keeps the fragment receiving
        // events for its whole life; EventBus rejects a second registration of the same
        // subscriber, so it must not be repeated elsewhere.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the UI thread, and the BaseEvent
     * parameter means every BaseEvent subtype arrives here, so the instanceof check picks out the
     * list-sync event.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof AppListEvent) {
            //data sync done
            initAdapterData();
        }
    }

    private void initAdapterData() {
        if(apps != null)
            apps.clear();
        // The previous list is dropped and replaced by a fresh query result, so any index taken
        // before a reload no longer applies.
        apps = CommonDBUtils.getApps();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_app_management;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // View injection has to happen before anything reads the annotated fields.
        ViewUtils.inject(this, view);
        initAdapterData();
    }

    @OnClick({R.id.app_yuecai,
            R.id.app_bilian})
    public void onclick(View view){
        // The list needs at least two entries; a null, empty or single-entry list is handled as no
        // network and only shows that toast.
        if (apps != null && apps.size() > 1) {
            int position;
            switch (view.getId()) {
                case R.id.app_bilian:
                    // indexOf compares against a new App built from the id "101", the same value
                    // as BILIANWANG; -1 means the synced list has no such app.
                    position = apps.indexOf(new App("101"));
                    // The user-type check runs before the position check, so a blocked user (types
                    // 7 or 91 in this branch) sees the dialog even when the app is missing from
                    // the list.
                    if(Arrays.asList(new Integer[]{7, 91}).contains(LoginSPInterface.INSTANCE.getUserType())){
                        DialogUtils.getInstance().commonDialog(getActivity(), null, "您目前权限不足，暂时无法进入应用", null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                null, null);
                    }else {
                        // A missing entry (position -1) means sync has not delivered this app yet,
                        // so a short wait toast is shown instead of launching.
                        if (position > -1 && position < apps.size()) {
                            App app = apps.get(apps.indexOf(new App("101")));
                            BizmateWebViewActivity.launch(getActivity(), app.appUrl);
                        } else {
                            T.showShort(getActivity(), "数据获取中……请稍后再试");
                        }
                    }
                    break;
                case R.id.app_yuecai:
                    position = apps.indexOf(new App("102"));
                    // Same flow as the other branch, but for id "102" (the YUECAI value), blocking
                    // user types 1 and 2.
                    if(Arrays.asList(new Integer[]{1, 2}).contains(LoginSPInterface.INSTANCE.getUserType())){
                        DialogUtils.getInstance().commonDialog(getActivity(), null, "您目前权限不足，暂时无法进入应用", null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                null, null);
                    }else {
                        if (position > -1 && position < apps.size()) {
                            App app = apps.get(apps.indexOf(new App("102")));
                            BizmateWebViewActivity.launch(getActivity(), app.appUrl);
                        } else {
                            T.showShort(getActivity(), "数据获取中……请稍后再试");
                        }
                    }
                    break;
            }
        } else {
            T.showShort(getActivity(), getString(R.string.no_net));
        }
    }
}
