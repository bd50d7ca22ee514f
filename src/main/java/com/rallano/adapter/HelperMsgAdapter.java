package com.rallano.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallano.R;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.AppMessage;
import com.rallano.otherutils.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * Shows app helper messages as cards with image, time, title and button text. Rows are reused
 * through a tagged ViewHolder. Each holder keeps the message it currently shows. xUtils injection
 * wires both its views and its click handler, so tapping a card opens BizmateWebViewActivity with
 * that message's buttonUrl1.
 */
public class HelperMsgAdapter extends AbsCommonAdapter<AppMessage> {
    private final Context context;

    public HelperMsgAdapter(List<AppMessage> list, Context context) {
        super(list);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final AppMessage appMessage = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_app_helper, null);
            ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Updated on every call, so a reused row's click opens the message it now shows, not an
        // earlier one.
        holder.setAppMessage(appMessage);

        // Shows the default image while loading, and centerCrop fills the image view.
        Glide.with(context).load(appMessage.contenturl).centerCrop().placeholder(R.drawable.sys_msg_default_img).into(holder.content_iv);
        holder.app_msg_item_title_time.setText(TimeUtil.getChatTime(Long.valueOf(appMessage.sendTime), true));
        // The button text and the title both fall back to the same string resource when empty.
        holder.app_msg_item_btn_text.setText(TextUtils.isEmpty(appMessage.buttonName1) ? context.getString(R.string.app_msg_item_btn_text2) : appMessage.buttonName1);
        holder.app_msg_item_title.setText(TextUtils.isEmpty(appMessage.title) ? context.getString(R.string.app_msg_item_btn_text2) : appMessage.title);
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.content_iv)
        ImageView content_iv;
        @ViewInject(R.id.app_msg_item_title_time)
        TextView app_msg_item_title_time;
        @ViewInject(R.id.app_msg_item_title)
        TextView app_msg_item_title;
        @ViewInject(R.id.app_msg_item_btn_text)
        TextView app_msg_item_btn_text;
        @ViewInject(R.id.app_msg_item)
        LinearLayout app_msg_item;

        private AppMessage appMessage;

        public void setAppMessage(AppMessage appMessage) {
            this.appMessage = appMessage;
        }

        /**
         * Registered for the card's click by ViewUtils.inject in getView.
         */
        @OnClick(R.id.app_msg_item)
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_msg_item://详情
                    BizmateWebViewActivity.launch(context, appMessage.buttonUrl1);
                    break;
                default:
                    break;
            }
        }
    }


}
