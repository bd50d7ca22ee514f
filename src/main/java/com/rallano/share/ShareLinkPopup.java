/*
 * Shows a bottom-anchored popup holding a four-column grid of share platforms over the activity's
 * content view, dimming that content with an overlay view while the popup is visible. The
 * constructor holds the activity weakly, builds the popup and grid once, and sizes the popup from
 * the platform count. Each grid cell is tagged with its position, and one shared click listener
 * maps that tag back into the platform list and hands the platform's SHARE_MEDIA to the registered
 * listener. show adds the overlay, and the dismiss listener removes it.
 */
package com.rallano.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.otherutils.ScreenUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享平台选择弹窗，点击popupwindow外部取消
 */
public class ShareLinkPopup {
    private PopupWindow popupWindow;

    private List<ResolveInfo> shareApps;
    private RecyclerView rvShare;
    private ShareImgForAdapter shareImgForAdapter;
    private IOnClickPlatformListener onClickPlatformListener;
    private ResolveInfo shareTargetResolveInfo;
    private PackageManager pm;
    private WeakReference<Activity> contextWeakReference;
    private LayoutInflater inflate;
    private View contentView;
    private int height;
    private List<SnsPlatform> platforms = new ArrayList<>();
    private ViewGroup rootView;
    private View darkBackGround;

    public ShareLinkPopup(Activity context, List<SnsPlatform> platforms) {
        contextWeakReference = new WeakReference<>(context);
        shareApps = getShareApps();
        pm = context.getPackageManager();
        inflate = LayoutInflater.from(context);
        // Must be non-null: init reads its size immediately.
        this.platforms = platforms;
        init();
    }

    public void setOnClickPlatformListener(IOnClickPlatformListener onClickPlatformListener) {
        this.onClickPlatformListener = onClickPlatformListener;
    }

    private void shareToTarget() {
    }

    /**
     * 获取可分享的应用集合
     */
    private List<ResolveInfo> getShareApps() {
        // Asks the package manager for every activity accepting ACTION_SEND with type image/jpg;
        // with no live activity an empty list is returned instead.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/jpg");
        List<ResolveInfo> mApps;
        if (contextWeakReference != null && contextWeakReference.get() != null) {
            mApps = contextWeakReference.get().getPackageManager().queryIntentActivities(intent, 0);
        } else {
            mApps = new ArrayList<>();
        }
        return mApps;
    }

    private void init() {
        // If the activity is already gone nothing is built and popupWindow stays null, which show
        // and dismiss check for.
        if (contextWeakReference.get() != null) {
            contentView = inflate.inflate(R.layout.share_img_popup, null);
            //需要锚点的根布局
            rootView = (ViewGroup) contextWeakReference.get().findViewById(android.R.id.content);
            darkBackGround = new View(contextWeakReference.get());
            darkBackGround.setBackgroundResource(R.color.bright_foreground_disabled_material_light);
            // Rows are size/4 plus one, or plus two when size is not a multiple of 4; 8 platforms
            // give 8/4+1 = 3 rows, 9 give 9/4+2 = 4. Height is screen height times rows over six,
            // so 3 rows take half the screen.
            int x = platforms.size() % 4 == 0 ? 1 : 2;
            int row = platforms.size() / 4 + x;
            height = ScreenUtils.getScreenHeight(contextWeakReference.get()) * row / 6;
            // initGrid reads height, so it must follow the computation above.
            initGrid();

            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);
            // Transparent background; giving the window one lets PopupWindow handle outside
            // touches and the back key on older Android versions.
            ColorDrawable cd = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(cd);
            //动画效果
            popupWindow.setAnimationStyle(R.style.popwin_anim_style);
            //点击外部关闭
            popupWindow.setOutsideTouchable(true);
            //可获取焦点
            popupWindow.setFocusable(true);
            //dismiss监听 用于移除darkBackground
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Removing the overlay here covers dismissal by outside touch and back key as
                    // well as by dismiss().
                    rootView.removeView(darkBackGround);
                }
            });
        }
    }

    /**
     * 平台点击监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //通过在adapter中给view打下的标记获取下标，下标确定点击的平台
            int postion = (Integer) v.getTag();
            SnsPlatform snsPlatform = platforms.get(postion);
            SHARE_MEDIA mPlatform = snsPlatform.mPlatform;
            if (onClickPlatformListener != null) {
                onClickPlatformListener.onClick(mPlatform);
            }
        }
    };

    private void initGrid() {
        rvShare = (RecyclerView) contentView.findViewById(R.id.rv_shares);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rvShare.getLayoutParams();
        // The grid takes 80% of the popup height, e.g. a 1200 px popup gives a 960 px grid.
        layoutParams.height = (int) (height * 0.8);
        //设置类型
        GridLayoutManager layoutManager = new GridLayoutManager(contextWeakReference.get(), 4);
        rvShare.setLayoutManager(layoutManager);
        // The column count passed here matches the span count above, so cells divide the screen
        // width exactly.
        shareImgForAdapter = new ShareImgForAdapter(4);
        rvShare.setAdapter(shareImgForAdapter);
    }

    public void show() {
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                // The overlay is added only when the popup is not already showing, so repeated
                // show calls do not add it twice.
                rootView.addView(darkBackGround);
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    public boolean isShowing() {
        // Valid only after init has built the window, that is, when the activity was alive at
        // construction.
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * adapter
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView appName;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            // Every cell shares one listener; the platform is identified by the view's tag, not by
            // the holder.
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * 根据平台信息创建view
     */
    private class ShareImgForAdapter extends RecyclerView.Adapter<ViewHolder> {
        private int width;

        /**
         * 分享adapter
         *
         * @param colCount 有几列
         */
        public ShareImgForAdapter(int colCount) {
            DisplayMetrics dm = contextWeakReference.get().getResources().getDisplayMetrics();
            // Square cells: the column width is screen width over the column count, e.g. 1080 px /
            // 4 = 270 px, used for both sides.
            int columnWidth = dm.widthPixels / colCount;
            this.width = columnWidth;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.share_img_for_app_item, parent, false);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
            v.setLayoutParams(lp);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //设置数据
            SnsPlatform snsPlatform = platforms.get(position);
            // Icon and label are resolved by resource name from the platform's mIcon and mShowWord
            // strings through ResContainer.
            holder.icon.setImageResource(ResContainer.getResourceId(contextWeakReference.get(), "drawable", snsPlatform.mIcon));
            holder.appName.setText(ResContainer.getResourceId(contextWeakReference.get(), "string", snsPlatform.mShowWord));
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Reads the current platforms field, so a list passed to setPlatforms shows up once
            // the adapter is notified.
            return platforms.size();
        }
    }

    public void setPlatforms(List<SnsPlatform> platforms) {
        // The list is replaced and the grid refreshed. The height and row count computed in init stay as they were.
        this.platforms = platforms;
        if (shareImgForAdapter != null) {
            shareImgForAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the SHARE_MEDIA of the tapped platform; the click itself does not dismiss the
     * popup.
     */
    public interface IOnClickPlatformListener {
        void onClick(SHARE_MEDIA platform);
    }
}
