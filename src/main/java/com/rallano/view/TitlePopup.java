package com.rallano.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题栏右上角弹出的菜单（设置备注名 / 删除此好友，转发 / 删除）
 *
 * 先 addAction 加菜单项，再 show(anchor)：菜单出现在 anchor 下方，右边和 anchor 对齐。
 * 点某一项时菜单先关闭，再回调 OnPopmenuItemClicked，position 是加入的顺序。
 */
public class TitlePopup extends PopupWindow {

    private static final int BACKGROUND_COLOR = 0xEE333333;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int LINE_COLOR = 0x33FFFFFF;

    private Context mContext;

    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

    private OnPopmenuItemClicked mItemOnClickListener;

    private LinearLayout mItemContainer;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        setWidth(width);
        setHeight(height);
        // 点菜单外面或按返回键时关闭
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        mItemContainer = new LinearLayout(context);
        mItemContainer.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(BACKGROUND_COLOR);
        background.setCornerRadius(dp(4));
        mItemContainer.setBackgroundDrawable(background);
        setContentView(mItemContainer);
    }

    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
        }
    }

    public void setItemOnClickListener(OnPopmenuItemClicked onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    public void show(View anchor) {
        populateActions();
        // WRAP_CONTENT 时要先量出菜单宽度，才能让它的右边和 anchor 的右边对齐
        mItemContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = getWidth() > 0 ? getWidth() : mItemContainer.getMeasuredWidth();
        showAsDropDown(anchor, anchor.getWidth() - popupWidth, 0);
    }

    /**
     * 按 mActionItems 重建菜单项
     */
    private void populateActions() {
        mItemContainer.removeAllViews();
        int padding = dp(12);
        for (int i = 0; i < mActionItems.size(); i++) {
            if (i > 0) {
                View line = new View(mContext);
                line.setBackgroundColor(LINE_COLOR);
                mItemContainer.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            final ActionItem item = mActionItems.get(i);
            final int position = i;
            TextView itemView = new TextView(mContext);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            itemView.setPadding(padding, padding, dp(20), padding);
            itemView.setTextColor(TEXT_COLOR);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            itemView.setText(item.mTitle);
            itemView.setCompoundDrawablePadding(dp(8));
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(item, position);
                    }
                }
            });
            mItemContainer.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * 菜单项点击回调
     */
    public interface OnPopmenuItemClicked {
        void onItemClick(ActionItem item, int position);
    }
}
