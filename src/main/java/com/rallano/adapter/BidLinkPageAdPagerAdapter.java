package com.rallano.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rallano.activity.BizmateWebViewActivity;
import com.rallano.apiservice.pojo.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机首页顶部的广告轮播，每页一张广告图，点图片打开广告链接
 *
 * 取不到广告时，BidLinkPresenter 给的是一条本地图片（isLocalRes）的广告。
 */
public class BidLinkPageAdPagerAdapter extends PagerAdapter {

    private Context context;
    private List<AdInfo> adInfos = new ArrayList<AdInfo>();

    public BidLinkPageAdPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * 保存传入的列表本身，设置后由调用者刷新
     */
    public void setData(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    @Override
    public int getCount() {
        return adInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AdInfo adInfo = adInfos.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (adInfo.isLocalRes()) {
            Glide.with(context).load(adInfo.getLocalImgRes()).into(imageView);
        } else {
            Glide.with(context).load(adInfo.getImg()).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有链接的广告只展示
                if (!TextUtils.isEmpty(adInfo.getAdLink())) {
                    BizmateWebViewActivity.launch(context, adInfo.getAdLink());
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
