/*
 * Builds and draws a profile list of title and value pairs. dataAdapter turns a
 * UiPrivateSettingModuleInput into nine pairs in a fixed order (avatar, name, gender, region,
 * divider, mobile, email, landline, company), putting default texts in place of empty fields.
 * getView chooses a layout by position: 0 is the avatar row, loaded with Glide; 4 is a blank
 * divider; the others are two-text rows. Because the layout choice depends only on position, the
 * list passed in should be built by dataAdapter. convertView is ignored, so every getView call
 * inflates a new view.
 */
package com.rallano.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallano.R;
import com.rallano.base.AbsCommonAdapter;
import com.rallano.bean.input.UiPrivateSettingModuleInput;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class PrivateInfoAdapter extends AbsCommonAdapter<Pair<String, String>> {


    private Context mContext;
    private static final int sViewType01 = 1;
    private static final int sViewType02 = 2;
    private static final int sViewType03 = 3;
    private static final int sViewType04 = 4;
    /**
     * Indexed by dataAdapter; index 4 is the empty divider title, and the display order differs
     * from this array's order.
     */
    private static final String[] mTitleList = {"头像", "姓名", "性别", "地区", "", "手机", "邮箱", "座机", "公司"};
    private static final String mItemDefault = "未设置";


    /**
     * 填充PrivateInfoAdapter的数据列表
     *
     * @param info
     * @return
     */
    public static ArrayList<Pair<String, String>> dataAdapter(UiPrivateSettingModuleInput info) {
        
        // Each pair holds a title and a value; only the avatar value may stay null, when both
        // header uris are empty.
        ArrayList<Pair<String, String>> infoList = new ArrayList<>();
        
        //头像
        Pair<String, String> header_img = new Pair<>(mTitleList[0], (TextUtils.isEmpty(info.headerLocalUri) ? info.headerRemoteUri : info.headerLocalUri));
        
      //手机
        Pair<String, String> mobile = new Pair<>(mTitleList[5], TextUtils.isEmpty(info.phoneNumber)? mItemDefault:info.phoneNumber);
        
        //姓名 未设置的情况下显示手机号,
        Pair<String, String> nickName = new Pair<>(mTitleList[1], TextUtils.isEmpty(info.nickName) ? mobile.second : info.nickName);

        //显示第一条横线,无第二字段
        Pair<String, String> divider=new Pair<String, String>(mTitleList[4] ,"");
        
        //公司 未设置 显示未设置
        String hasCompanyName = TextUtils.isEmpty(info.companyName)?mItemDefault:info.companyName;
        // Empty company, landline and email values become 未设置, and an empty gender becomes 保密.
        Pair<String, String> companyName = new Pair<>(mTitleList[8], hasCompanyName);
        //性别 未设置显示保密
        String hasGender = TextUtils.isEmpty(info.gender)?"保密":info.gender;
        Pair<String, String> gender = new Pair<>(mTitleList[2], hasGender);
        //地区 第一个字段+连字符+第二个字段
        //字段间加入连字符
        String regionString = (TextUtils.isEmpty(info.province)?"":info.province+"-")+info.city;
        //为空时显示未设置
        if (TextUtils.isEmpty(regionString))
        	regionString = mItemDefault;
        
        //地区 未设置显示未设置
        Pair<String, String> region = new Pair<>(mTitleList[3], regionString);
        //座机 未设置显示未设置
        String hasTel = TextUtils.isEmpty(info.tel)?mItemDefault:info.tel;
        Pair<String, String> tel = new Pair<String, String>(mTitleList[7], hasTel);
        //邮箱 未设置 显示未设置
        String hasEmail = TextUtils.isEmpty(info.email)?mItemDefault:info.email;
        Pair<String, String> email= new Pair<String, String>(mTitleList[6], hasEmail);
        
        //头像
        infoList.add(header_img);
        //姓名
        infoList.add(nickName);
        //性别
        infoList.add(gender);
        //地区
        infoList.add(region);
        //横线
        infoList.add(divider);
        //手机
        infoList.add(mobile);
        //邮箱
        infoList.add(email);
        //座机
        infoList.add(tel);
        //公司
        infoList.add(companyName);

        return infoList;
    }

    

    /**
     * 构造函数
     *
     * @param context
     * @param list
     */
    public PrivateInfoAdapter(Context context, List<Pair<String, String>> list) {

        super(list);
        this.mContext = context;
    }

    /**
     * 是否该Item有效，位置2、8、9不能被点击
     */
    @Override
    public boolean isEnabled(int position) {
        // With dataAdapter's order, position 2 is gender and 8 is company, so those rows ignore
        // clicks.
        if (position != 2 && position != 8 && position != 9) {
            return true;
        } else {
            return false;
        }
    }

  

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	View view;
    	//根据位置获取ViewType
    	int holderType = getViewType(position);
        int resID=0;

        // The avatar and divider rows return early; two-text types only pick resID and fall
        // through to the shared binding below.
        switch (holderType) {
            case sViewType01:{

                view = View.inflate(mContext, R.layout.item_private_info_item1, null);
                TextView tv_name = (TextView)view.findViewById(R.id.tv_title);
                ImageView iv_header = (ImageView)view.findViewById(R.id.iv_header);
                setHeaderPic(iv_header, list.get(position).second);
                tv_name.setText(list.get(position).first);
                return view;
                
            }
            case sViewType02:
               resID = R.layout.item_private_info_item2;
               break;
            case sViewType03:
               resID = R.layout.item_private_info_item3;
               break;
            case sViewType04: //第一条横线
                view = View.inflate(mContext, R.layout.item_private_info_item4, null);
                return view;
            default:
            	break;

        }
        view = View.inflate(mContext, resID, null);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_second = (TextView)view.findViewById(R.id.tv_second);
        tv_title.setText(list.get(position).first);
        tv_second.setText(list.get(position).second);


        // The title is read back so that the region and company rows, which each end a group, hide
        // their bottom divider line.
        String title = tv_title.getText().toString();

        if (title.equals("地区") || title.equals("公司")) {
            ImageView iv_divider = (ImageView)view.findViewById(R.id.iv_divider);
            iv_divider.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 获取每个position的viewType, 0使用头像模版, 4为横线, 1~3和5~9使用第二种模版
     */
    private int getViewType(int position) {

        // Positions 0 and 4 get their own types, 1 to 3 and 5 to 9 share the two-text type, and
        // any other position stays 0.
        int viewType = 0;

        switch (position) {
            case 0:
                viewType = sViewType01;
                break;
            case 1:
            case 2:
            case 3:
            case 5:   
            case 6:
            case 7:
            case 8:
            case 9:
               viewType = sViewType02;
               break;
            case 4:
               viewType = sViewType04;
               break;
            default:
              break;
        }

        return viewType;
    }
    private void setHeaderPic(ImageView ivHeader, String uri){
        // A null uri leaves the image view as inflated; Glide shows def_head_me when a load fails.
        if (uri != null){

            Glide.with(mContext)
                    .load(uri)
                    .error(R.drawable.def_head_me)
                    .into(ivHeader);

        }
    }
}
