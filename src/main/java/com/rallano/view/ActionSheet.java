package com.rallano.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的按钮菜单（拍照 / 相册、转发 / 保存到相册）
 *
 * createBuilder 设置好按钮后 show()。它是一个不放进容器的 Fragment，界面用代码搭出来，
 * 盖在 Activity 的内容区（android.R.id.content）上面；它进返回栈，按返回键也能关掉。
 * 点其他按钮：先回调 onOtherButtonClick，再关闭，isCancel 为 false；
 * 点取消、按返回键或点阴影（允许时）：关闭，isCancel 为 true。
 * 关闭时回调 onDismiss，在回调里再调 dismiss() 不会重复关闭。
 */
public class ActionSheet extends Fragment {

    private static final String KEY_CANCEL_TITLE = "cancelTitle";
    private static final String KEY_OTHER_TITLES = "otherTitles";
    private static final String KEY_OUTSIDE_CANCELABLE = "outsideCancelable";
    private static final String KEY_TAG = "tag";

    // 按钮的 tag 存序号，取消按钮是 -1
    private static final int INDEX_CANCEL = -1;

    private static final int DURATION = 200;

    private static final int SHADE_COLOR = 0x88000000;
    private static final int BUTTON_COLOR = 0xFFFFFFFF;
    private static final int BUTTON_PRESSED_COLOR = 0xFFE5E5E5;
    private static final int OTHER_TEXT_COLOR = 0xFF007AFF;
    private static final int CANCEL_TEXT_COLOR = 0xFFFF3B30;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private ActionSheetListener mListener;

    // 已关闭或正在关闭
    private boolean mClosed;
    private boolean mCancelled = true;

    // Activity 的内容区，菜单加在它上面
    private ViewGroup mContentView;
    private FrameLayout mSheetRoot;
    private View mShade;
    private LinearLayout mButtonPanel;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    /**
     * 从返回栈弹出自己，移除时 onDestroyView 收起菜单
     */
    public void dismiss() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        getFragmentManager().popBackStack(getArguments().getString(KEY_TAG),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mClosed = false;
        hideSoftInput();
        mContentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mSheetRoot = buildSheet();
        mContentView.addView(mSheetRoot);
        animateSheet(true);
        // 界面已经加到内容区，Fragment 自己没有 View
        return null;
    }

    @Override
    public void onDestroyView() {
        mClosed = true;
        animateSheet(false);
        final ViewGroup contentView = mContentView;
        final View sheetRoot = mSheetRoot;
        // 动画放完再移除
        sheetRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.removeView(sheetRoot);
            }
        }, DURATION);
        if (mListener != null) {
            mListener.onDismiss(this, mCancelled);
        }
        super.onDestroyView();
    }

    private void hideSoftInput() {
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 整屏半透明阴影 + 底部按钮面板
     */
    private FrameLayout buildSheet() {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mShade = new View(context);
        mShade.setBackgroundColor(SHADE_COLOR);
        mShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getArguments().getBoolean(KEY_OUTSIDE_CANCELABLE)) {
                    mCancelled = true;
                    dismiss();
                }
            }
        });
        root.addView(mShade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mButtonPanel = new LinearLayout(context);
        mButtonPanel.setOrientation(LinearLayout.VERTICAL);
        int gap = dp(10);
        mButtonPanel.setPadding(gap, gap, gap, gap);
        // 点按钮之间的缝隙不算点阴影
        mButtonPanel.setClickable(true);
        addButtons(context, gap);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        root.addView(mButtonPanel, panelParams);
        return root;
    }

    /**
     * 其他按钮连成一块：第一个圆上角，最后一个圆下角，中间细线隔开；取消按钮单独一块在最下面
     */
    private void addButtons(Context context, int gap) {
        String[] titles = getArguments().getStringArray(KEY_OTHER_TITLES);
        int count = titles == null ? 0 : titles.length;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(LINE_COLOR);
                mButtonPanel.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            mButtonPanel.addView(makeButton(context, titles[i], i, OTHER_TEXT_COLOR,
                    i == 0, i == count - 1));
        }

        TextView cancel = makeButton(context, getArguments().getString(KEY_CANCEL_TITLE),
                INDEX_CANCEL, CANCEL_TEXT_COLOR, true, true);
        cancel.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        params.topMargin = count > 0 ? gap : 0;
        mButtonPanel.addView(cancel);
    }

    private TextView makeButton(Context context, String title, int index, int textColor,
                                boolean roundTop, boolean roundBottom) {
        TextView button = new TextView(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                dp(48)));
        button.setGravity(Gravity.CENTER);
        button.setText(title);
        button.setTextColor(textColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setBackgroundDrawable(makeButtonBackground(roundTop, roundBottom));
        button.setTag(index);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起动画期间的点击不再处理
                if (mClosed) {
                    return;
                }
                int index = (Integer) v.getTag();
                mCancelled = index == INDEX_CANCEL;
                if (!mCancelled && mListener != null) {
                    mListener.onOtherButtonClick(ActionSheet.this, index);
                }
                dismiss();
            }
        });
        return button;
    }

    private Drawable makeButtonBackground(boolean roundTop, boolean roundBottom) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                makeRoundRect(BUTTON_PRESSED_COLOR, roundTop, roundBottom));
        background.addState(new int[]{}, makeRoundRect(BUTTON_COLOR, roundTop, roundBottom));
        return background;
    }

    private Drawable makeRoundRect(int color, boolean roundTop, boolean roundBottom) {
        float top = roundTop ? dp(8) : 0;
        float bottom = roundBottom ? dp(8) : 0;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // 左上、右上、右下、左下四个角，每个角给 x、y 两个半径
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }

    /**
     * 弹出：阴影渐显、面板从底部滑上来；收起反过来，并停在结束的样子直到被移除
     */
    private void animateSheet(boolean show) {
        AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, show ? 1f : 0f, Animation.RELATIVE_TO_SELF, show ? 0f : 1f);
        fade.setDuration(DURATION);
        slide.setDuration(DURATION);
        fade.setFillAfter(!show);
        slide.setFillAfter(!show);
        mShade.startAnimation(fade);
        mButtonPanel.startAnimation(slide);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public static class Builder {

        private FragmentManager mFragmentManager;
        private String mCancelTitle;
        private String[] mOtherTitles;
        private boolean mOutsideCancelable;
        private String mTag = "actionSheet";
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mOutsideCancelable = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * 同时是 Fragment 的 tag 和返回栈的名字
         */
        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(KEY_CANCEL_TITLE, mCancelTitle);
            args.putStringArray(KEY_OTHER_TITLES, mOtherTitles);
            args.putBoolean(KEY_OUTSIDE_CANCELABLE, mOutsideCancelable);
            args.putString(KEY_TAG, mTag);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.mListener = mListener;

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(sheet, mTag);
            ft.addToBackStack(mTag);
            ft.commitAllowingStateLoss();
            return sheet;
        }
    }

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
