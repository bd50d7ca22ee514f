/*
 * Shows a screen explaining why a permission is needed. launch() puts the permission name into the
 * intent, and onCreate reads it back through initDate, which asks PermissionManager for the
 * matching NoticeInfo. initView then fills the title bar and three text views from it. If no
 * NoticeInfo is found, the views keep their layout texts, and the title bar's left button closes
 * the screen either way.
 */
package com.rallano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.NoticeInfo;
import com.rallano.customcontrols.AutoSplitTextView;
import com.rallano.manager.PermissionManager;
import com.rallano.view.TitleView;

public class PermissionDeniedActivity extends AbsBaseActivity {

    /**
     * launch() writes the extra and initDate() reads it under this same key, so the two stay in
     * step through this one constant.
     */
    private static String PERMISSION = "permission";
    private NoticeInfo noticeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_denied);
        // initDate must run before initView, because initView reads noticeInfo to decide whether
        // to fill the texts.
        initDate();
        initView();
    }

    private void initView() {
        TitleView titleView = (TitleView) findViewById(R.id.titleView);
        TextView noPermissionTitle = (TextView) findViewById(R.id.no_permission_title);
        AutoSplitTextView noPermissionDesc = (AutoSplitTextView) findViewById(R.id.no_permission_desc);
        AutoSplitTextView noPermissionDesc2 = (AutoSplitTextView) findViewById(R.id.no_permission_desc2);
        if (noticeInfo != null) {
            titleView.setTitle(noticeInfo.getTitle());
            noPermissionTitle.setText(noticeInfo.getNoticeTitle());
            noPermissionDesc.setText(noticeInfo.getNoticeDescription());
            noPermissionDesc2.setText(noticeInfo.getNoticeDescription2());
        }

        titleView.setLeftButton(new TitleView.OnLeftButtonClickListener() {

            @Override
            public void onClick(View btnReturn) {
                PermissionDeniedActivity.this.finish();

            }
        });
    }

    private void initDate() {
        String permission = getIntent().getStringExtra(PERMISSION);
        NoticeInfo noticeInfo = PermissionManager.getInstance().getNoticeInfo(this, permission);
        // Only a non-null lookup result is stored, so a missing notice leaves the field null and
        // initView skips the text updates.
        if (noticeInfo != null) {
            this.noticeInfo = noticeInfo;
        }
    }

    public static void launch(Context context, String permission) {
        Intent intent = new Intent(context, PermissionDeniedActivity.class);
        intent.putExtra(PERMISSION, permission);
        context.startActivity(intent);
    }
}
