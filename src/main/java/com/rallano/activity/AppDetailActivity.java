/*
 * Lists the stored messages of one app, loads the first page of up to 20, and prepends further
 * pages when the user scrolls back to the top. The app ID and title come from intent extras. The
 * app ID picks the adapter from AppMsgAdapterFactory and keys every CommonDBUtils query. A
 * NewMessageEvent carrying the same ID reloads the first page through initData, and so does a tap
 * on the new-message bar. Each reload also sends a callback that clears the app's unread count.
 * The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.rallano.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.AppMessage;
import com.rallano.business.AppMsgAdapterFactory;
import com.rallano.event.BaseEvent;
import com.rallano.event.NewMessageEvent;
import com.rallano.otherutils.CommonCallBack;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.ScreenUtils;
import com.rallano.otherutils.ThreadUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 应用消息详情
 */
@ContentView(R.layout.activity_appdetail)
public class AppDetailActivity extends AbsBaseActivity {

    @ViewInject(R.id.title_text)
    private TextView title_text;

    private String appID;

    private String title;

    @ViewInject(R.id.app_detail_lv)
    private ListView app_detail_lv;
    
    private AbsCommonAdapter<AppMessage> adapter;

    @ViewInject(R.id.app_detail_newmsg_notif)
    private RelativeLayout app_detail_newmsg_notif;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 注入view和事件
        ViewUtils.inject(this);
        //注册EventBus实现数据更新
        EventBus.getDefault().register(this);
        appID = getIntent().getStringExtra("appID");
        title = getIntent().getStringExtra("title");
        // title_text is non-null here only because ViewUtils.inject has already run, so the view
        // must be injected before the title is set.
        title_text.setText(title);
        init();
    }
    
    @Override
    protected void onDestroy() {
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    //获取最新的应用消息，并且刷新列表
    public void onEventMainThread(BaseEvent event){
        if(event instanceof NewMessageEvent){
            NewMessageEvent messageEvent = (NewMessageEvent) event;
            // Events for other apps are ignored. If the appID extra was missing, equals returns
            // false here unless the event's own id is also null.
            if(messageEvent.id.equals(appID)){
                initData();
            }
        }
    }

    public void init(){
        AppMsgAdapterFactory appMsgAdapterFactory = new AppMsgAdapterFactory();
        adapter = appMsgAdapterFactory.getAdapter(appID, this);
        // The 25dp footer uses the chat background colour. It is added before setAdapter, which
        // older Android versions require for footer views.
        TextView foot = new TextView(this);
        foot.setHeight(ScreenUtils.dip2px(this,25));
        foot.setBackgroundResource(R.color.chat_bg);
        app_detail_lv.addFooterView(foot);
        app_detail_lv.setAdapter(adapter);
        //监听当前listview的状态，在滑动到顶部时，将列表改成保持上次加载页面
        app_detail_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging runs only when scrolling stops with the first row showing, not on every
                // scroll frame.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
                    // The null check covers the case where the adapter has no first item to page
                    // from.
                    AppMessage appMessage = (AppMessage) adapter.getItem(0);
                    if (appMessage != null) {
                        // The query is keyed on the current first item's sendTime. For example, if
                        // the top row was sent at time T, this fetches up to 20 rows for this app
                        // measured from T, at offset 0.
                        List<AppMessage> appmsg = CommonDBUtils.getAppMessages(appID, 20, 0, "sendTime", true, appMessage.sendTime);
                        if (appmsg.size() > 0) {
                            adapter.addFromFirst(appmsg);
                            // Records the first visible row's pixel offset before the refresh. If
                            // 15 rows are prepended, the old top row moves to position 15, and
                            // setSelectionFromTop(15, top) keeps it at the same place on screen
                            // instead of jumping to the new top.
                            View v = view.getChildAt(0);
                            int top = (v == null) ? 0 : v.getTop();
                            adapter.notifyDataSetChanged();
                            app_detail_lv.setSelectionFromTop(appmsg.size(), top);
                    }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        //获取应用消息
        initData();
    }

    public void initData(){
        int msgNum = 1000;
        // The message carries code 1000 and a callback that clears this app's unread count.
        // ThreadUtils.checkThreadAndSendMsg dispatches it with the flag true.
        Message obtain = Message.obtain();
        obtain.what = msgNum;
        obtain.obj = new CommonCallBack() {
            @Override
            public void callBack()
            {
                CommonDBUtils.clearAppUnReadMsg(appID);
            }
        };
        //更新界面，清空当前应用信息的消息数目
        ThreadUtils.checkThreadAndSendMsg(obtain, true);
        List<AppMessage> appmsg = null;
        // A null or empty appID skips the query, and the list keeps whatever it showed before.
        if(!TextUtils.isEmpty(appID)){
            //加载第一页的内容
            appmsg = CommonDBUtils.getAppMessages(appID,20,0,"sendTime",true,null);
        }
        if(appmsg != null){
            adapter.setList(appmsg);
            adapter.notifyDataSetInvalidated();
            // Jumps to the last loaded row. The adapter's count does not include the footer view.
            app_detail_lv.setSelection(adapter.getCount() - 1);
        }
    }
    
    /**
     * A tap on the new-message bar reloads the first page and hides the bar again.
     */
    @OnClick({R.id.app_detail_newmsg_notif,R.id.title_left_icon})
    public void onclick(View view){
        switch(view.getId()){
            case R.id.title_left_icon:
                finish();
                break;
            case R.id.app_detail_newmsg_notif:
                initData();
                app_detail_newmsg_notif.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        
    }
}
