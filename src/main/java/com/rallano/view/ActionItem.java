package com.rallano.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup 菜单里的一项：图标 + 文字
 */
public class ActionItem {

    // 菜单项的图标
    public Drawable mDrawable;
    // 菜单项的文字
    public CharSequence mTitle;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }
}
