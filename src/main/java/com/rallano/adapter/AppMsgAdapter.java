/*
 * Renders application messages as list rows showing a title, two formatted times from `sendTime`,
 * the body and an optional action button. The `ViewHolder` keeps the message currently bound to
 * its row. Its xUtils-injected click handler opens that message's button URL in a web view, but
 * only when the button is visible.
 */
package com.rallano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.AppMessage;
import com.rallano.otherutils.L;
import com.rallano.otherutils.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class AppMsgAdapter extends AbsCommonAdapter<AppMessage> {


    private Context context;
    public AppMsgAdapter(List<AppMessage> list,Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        AppMessage appMessage = list.get(position);
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_app_conversation,null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The holder is shared by whatever row is recycled into this view, so the message is reset
        // on every bind for the click handler to use.
        viewHolder.setAppMessage(appMessage);
        viewHolder.app_msg_item_title.setText(appMessage.title);
        // `sendTime` is a string parsed with `Long.valueOf`, so a null or non-numeric value throws
        // `NumberFormatException` here.
        viewHolder.app_msg_item_time.setText(TimeUtil.getTime(Long.valueOf(appMessage.sendTime)));
        viewHolder.app_msg_item_title_time.setText(TimeUtil.getChatTime(Long.valueOf(appMessage.sendTime),true));
        viewHolder.app_msg_item_content.setText(appMessage.body);

        // The button label falls back to the string resource when `buttonName1` is empty but a URL
        // exists.
        if(TextUtils.isEmpty(appMessage.buttonUrl1)){//表示按钮不存在
            viewHolder.app_msg_item_btn.setVisibility(View.GONE);
        }else {
            viewHolder.app_msg_item_btn.setVisibility(View.VISIBLE);
            viewHolder.app_msg_item_btn_text.setText(TextUtils.isEmpty(appMessage.buttonName1)?context.getString(R.string.app_msg_item_btn_text):appMessage.buttonName1);
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.app_msg_item_title)
        TextView app_msg_item_title;
        @ViewInject(R.id.app_msg_item_time)
        TextView app_msg_item_time;
        @ViewInject(R.id.app_msg_item_title_time)
        TextView app_msg_item_title_time;
        @ViewInject(R.id.app_msg_item_content)
        TextView app_msg_item_content;
        @ViewInject(R.id.app_msg_item_btn)
        RelativeLayout app_msg_item_btn;
        @ViewInject(R.id.app_msg_item_btn_text)
        TextView app_msg_item_btn_text;

        private AppMessage appMessage;
        public void setAppMessage(AppMessage appMessage){
            this.appMessage = appMessage;
        }
        /**
         * Registered by `ViewUtils.inject` on the whole row. The button's visibility, set during
         * bind, is what marks that a URL is available.
         */
        @OnClick(R.id.app_msg_item)
        public void onClick(View view){
            switch (view.getId()){
                case R.id.app_msg_item:
                    if(app_msg_item_btn.getVisibility() == View.VISIBLE){
                        BizmateWebViewActivity.launch(context,appMessage.buttonUrl1);
                        L.e("url:" + appMessage.buttonUrl1);
                    }
                    break;
            }
        }
    }
}
