/*
 * Lists group chats from the local database and either opens a chat or forwards a message,
 * depending on the "MsgKey" extra. The list reloads in onResume and whenever a
 * GroupListChangeEvent arrives on EventBus, reusing the adapter after the first load. In
 * forwarding mode, the tapped group's nickname is read from the database and shown in a
 * confirmation dialog. Confirming copies the message identified by MsgKey and TableName into a new
 * group message and finishes.
 */
package com.rallano.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.adapter.GroupListAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.Message;
import com.rallano.event.GroupListChangeEvent;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.T;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 群聊列表界面
 * 
 */

@ContentView(R.layout.activity_group_list)
public class GroupListActivity extends AbsBaseActivity {

    private ArrayList<GroupInfo> groupList;
    private GroupListAdapter groupListAdapter;

    @ViewInject(R.id.title_left_icon)
    private TextView title_left_icon;
    @ViewInject(R.id.title_text)
    private TextView title_text;
    @ViewInject(R.id.grouplist_lv)
    private ListView grouplist_lv;
    
	private int mMsgKey = -1;
	private String mTableName = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
        EventBus.getDefault().register(this);
    	// -1, the default, selects chat mode; any other value is the key of a message to forward.
    	mMsgKey = getIntent().getIntExtra("MsgKey", -1);
    	mTableName = getIntent().getStringExtra("TableName");
        grouplist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each refresh replaces groupList, so the position indexes the list the adapter
                // was last given.
                GroupInfo user = groupList.get(position);
                if(mMsgKey == -1){//信息跳转
                	Intent intent = new Intent(GroupListActivity.this, GroupChatActivity.class);
         	        intent.putExtra("groupName", user.userName);
        	        startActivity(intent);
                }else{//转发信息
                	String roomId = user.userName;
                	ProgressDlgUtil.stopProgressDlg();
                	String roomName = "";
                	try {
						// Looks the group up by room id in "grouptable". On DbException the dialog
						// shows an empty name.
						GroupInfo groupInfo = CommonDBUtils.getDbUtils().findById(GroupInfo.class, roomId, "grouptable");
						roomName = groupInfo.nickName;
					} catch (DbException e) {
						e.printStackTrace();
					}
                	// Type 1 makes confirming send the message; type 0 would only close the dialog
                	// and report completion.
                	showSendChatMessageDialog(1, roomName, roomId);
                }
            }
        });
    }
    //事件的处理
    public void onEventMainThread(GroupListChangeEvent event){
    	refresh();
    }
    

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    private void init() {
        title_text.setText("群聊");
    }

    @Override
    protected void onResume() {
        // Reloading here picks up group changes made while another screen was open.
        refresh();
        super.onResume();
    }

    private void refresh() {
        groupList = CommonDBUtils.getGroupList();
        // The first call creates and attaches the adapter. Later calls hand it the new list and
        // notify it of the change.
        if (grouplist_lv.getAdapter() == null) {
            groupListAdapter = new GroupListAdapter(groupList, this);
            grouplist_lv.setAdapter(groupListAdapter);
        } else {
            groupListAdapter.setList(groupList);
            groupListAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.title_left_icon})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.title_left_icon:
                finish();
                break;
            default:
                break;
        }
    }

    /** 将消息转发给群聊 */
	private void sendGroupChatMessage(String userJid) {
		// Needs both a message key and a table name; otherwise nothing is sent, yet the dialog
		// still reports the forward as done.
		if(mMsgKey != -1 && !TextUtils.isEmpty(mTableName)){//转发聊天信息
			Message olderMsg = Message.getOlderMsg(mTableName, mMsgKey);
			Message newMsg = Message.generateNewGroupChatMsg(olderMsg, userJid);
		    Message.sendGroupChatMsg(GroupListActivity.this, newMsg, userJid);
		}
	}
    /** 提示对话框 */
    private void showSendChatMessageDialog(final int type, String hint, final String target){
		AlertDialog.Builder build = new AlertDialog.Builder(GroupListActivity.this);
		// Not cancelable, so only the two buttons close it.
		build.setCancelable(false);
		build.setTitle("发送给：");
		build.setMessage(hint);
		build.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(type != 0){
					sendGroupChatMessage(target);
				}
				dialog.dismiss();
				T.showShort(GroupListActivity.this, "转发完成");
				finish();
			}
		});
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = build.create();
		dialog.show();
	}

}
