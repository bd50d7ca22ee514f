/*
 * A bar of four filter tabs (sort, industry, area and other), inflated from a layout and bound
 * with ButterKnife. initView labels the tabs from a SearchOption and stores each option's type in
 * its tab's tag. A tap reports that type to the IClickItemListener and turns the tab's arrow up,
 * and resetSelectImg turns all arrows back down. doChange colors a tab blue or gray and may
 * replace its label with the chosen value. Option types 1, 2 and 3 map to sort, industry and area,
 * and types 4 and 5 share the other tab.
 */
package com.rallano.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallano.R;
import com.rallano.apiservice.pojo.SearchOption;

import java.util.List;

public class FilterBizBar extends LinearLayout implements View.OnClickListener {

    @BindView(R.id.tv_sort_type)
    TextView tvSortType;
    @BindView(R.id.tv_industry_type)
    TextView tvIndustryType;
    @BindView(R.id.tv_area_type)
    TextView tvAreaType;
    @BindView(R.id.tv_other_type)
    TextView tvOtherType;

    /**
     * Down and up arrows for closed and open tabs.
     */
    private Drawable defaultImg ,selectimg;

    /**
     * Last non-empty sort result from doChange; bindView prefers it to the option description, so
     * re-binding keeps the chosen sort label.
     */
    private String sortFilterStr;


    private IClickItemListener clickItemListener;

    public interface IClickItemListener {
        void onItemClick(int type);
    }

    public FilterBizBar(Context context) {
        super(context);
        init();
    }

    public FilterBizBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterBizBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        View view = View.inflate(getContext(), R.layout.view_search_biz_filter_menu,this);
        // inflate with this as the root returns this view, so the binding finds the tabs inside
        // the inflated layout.
        ButterKnife.bind(view);

        defaultImg = getContext().getResources().getDrawable(R.drawable.triangle_down);
        selectimg = getContext().getResources().getDrawable(R.drawable.triangle_up);


        // The sort tab gets only padding here and shows no arrow until a tap or resetSelectImg
        // sets one.
        tvSortType.setCompoundDrawablePadding(8);
        tvIndustryType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
        tvAreaType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
        tvOtherType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
    }

    public void initView(SearchOption searchOption){
        if(searchOption != null){
            List<SearchOption.Option> options = searchOption.getOptions();
            // getOptions must return a non-null list; options whose type is outside 1 to 5 are
            // ignored by bindView.
            for (int i = 0; i <options.size() ; i++) {
                SearchOption.Option option = options.get(i);
                bindView(option);
            }
        }
    }

    private void bindView( SearchOption.Option option){
       int grayColor = getContext().getResources().getColor(R.color.color_666666);// 灰色
        switch (option.getOptionType()){
            case 1:
              tvSortType.setTag(option.getOptionType());
              tvSortType.setText(TextUtils.isEmpty(sortFilterStr) ? option.getOptionDesc() : sortFilterStr);
              break;
            case 2:
                tvIndustryType.setTextColor(grayColor);
                tvIndustryType.setTag(option.getOptionType());
                tvIndustryType.setText(option.getOptionDesc());
                break;
            case 3:
                tvAreaType.setTextColor(grayColor);
                tvAreaType.setTag(option.getOptionType());
                tvAreaType.setText(option.getOptionDesc());
                break;
            case 4:
            case 5:
                tvOtherType.setTextColor(grayColor);
                tvOtherType.setTag(option.getOptionType());
                tvOtherType.setText(option.getOptionDesc());
                break;
        }
    }

    @OnClick({R.id.tv_sort_type, R.id.tv_industry_type, R.id.tv_area_type, R.id.tv_other_type})
    @Override
    public void onClick(View v) {
        // Tags are set only in bindView, so a tab must be bound by initView before it is tapped,
        // or unboxing a null tag fails; the listener is called before the arrow turns.
        int tag = (Integer)v.getTag();
        if(clickItemListener != null){
            clickItemListener.onItemClick(tag);
        }

        // Only the tapped tab's arrow turns up; the others keep theirs until resetSelectImg.
        switch (tag){
            case 1:
                tvSortType.setCompoundDrawablesWithIntrinsicBounds(null, null, selectimg, null);
                break;
            case 2:
                tvIndustryType.setCompoundDrawablesWithIntrinsicBounds(null, null, selectimg, null);
                break;
            case 3:
                tvAreaType.setCompoundDrawablesWithIntrinsicBounds(null, null, selectimg, null);
                break;
            case 4:
            case 5:
                tvOtherType.setCompoundDrawablesWithIntrinsicBounds(null, null, selectimg, null);
                break;

        }
    }
    public void resetSelectImg(){
        tvSortType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
        tvIndustryType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
        tvAreaType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
        tvOtherType.setCompoundDrawablesWithIntrinsicBounds(null, null, defaultImg, null);
    }

    /**
     * isSelect picks blue or gray. The sort and area labels take resultStr when it is non-empty
     * and fall back to the description otherwise, while the industry and other tabs change only
     * color. An empty sort result leaves sortFilterStr unchanged, so a later initView still shows
     * the earlier choice.
     */
    public void doChange(SearchOption.Option option , String resultStr, boolean isSelect){
        int blueColor = getContext().getResources().getColor(R.color.common_blue);// 蓝色
        int grayColor = getContext().getResources().getColor(R.color.color_666666);// 灰色
        int color = isSelect ? blueColor : grayColor;
        switch (option.getOptionType()){
            case 1:
                tvSortType.setTextColor(color);
                if(TextUtils.isEmpty(resultStr)){
                    tvSortType.setText(option.getOptionDesc());
                }else{
                    sortFilterStr =resultStr;
                    tvSortType.setText(resultStr);
                }
                break;
            case 2:
                tvIndustryType.setTextColor(color);
                break;
            case 3:
                tvAreaType.setTextColor(color);
                tvAreaType.setText(TextUtils.isEmpty(resultStr)?option.getOptionDesc():resultStr);
                break;
            case 4:
            case 5:
                tvOtherType.setTextColor(color);
                break;
        }

    }

    public void setClickItemListener(IClickItemListener clickItemListener) {
        this.clickItemListener = clickItemListener;
    }
}
