/*
 * Shows a small menu with three actions: start a conversation, add a contact, or scan a QR code.
 * The menu is anchored under the right end of parentView. Each item launches its screen and then
 * dismisses the popup.
 */
package com.rallano.otherutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.activity.AddContactActivity;
import com.rallano.activity.InitiateConversationActivity;
import com.rallano.qrcode.QRcodeActivity;
import com.rallano.util.DisplayUtils;

public class PopupWindowUtils {

    public static void showPopupWindow(final Activity activity,final Fragment fragment, View parentView){
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(activity, R.layout.conversation_popupwindow, null);

        TextView popupwindow_initiateConversation =  (TextView) view.findViewById(R.id.popupwindow_initiateConversation);
        TextView popupwindow_add_person =  (TextView) view.findViewById(R.id.popupwindow_add_person);
        TextView popupwindow_qrcode =  (TextView) view.findViewById(R.id.popupwindow_qrcode);
        popupwindow_initiateConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, InitiateConversationActivity.class));
                popupWindow.dismiss();
            }
        });

        popupwindow_add_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContactActivity.launch(activity);
                popupWindow.dismiss();
            }
        });

        popupwindow_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR screen's result comes back with request code 3. It is started through the
                // fragment when one is given, so the fragment's onActivityResult receives it;
                // otherwise it goes through the activity.
                if (fragment != null) {
                    fragment.startActivityForResult(new Intent(activity, QRcodeActivity.class), 3);
                } else {
                    activity.startActivityForResult(new Intent(activity, QRcodeActivity.class), 3);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setContentView(view);//设置要显示的view
        popupWindow.setFocusable(true);//设置弹窗内可点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));  //要为popuWindow设置背景，这里设置为白色背景
        popupWindow.setOutsideTouchable(true);//设置点击屏幕其他地方弹出框消失
        // Measuring before showing gives the menu's width, which placement needs. Its right edge
        // then lines up with parentView's: left 0, width 1080 and a 400 px menu give x = 680. For
        // y, the status bar height is added to parentView's bottom, which is measured from its own
        // parent.
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//获得view实际大小
        int pX = parentView.getLeft() + parentView.getWidth() - view.getMeasuredWidth();//设置x坐标
        int pY = parentView.getBottom() + DisplayUtils.getStatusBarHeight(activity);//设置y坐标
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, pX, pY);
    }

}
