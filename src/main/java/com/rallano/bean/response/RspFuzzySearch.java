/*
 * Builds one row of a fuzzy user search. getResult removes the current user from the server
 * results and wraps each remaining entry. Each jid is completed with CommonUtils.userName2Jid when
 * it lacks "@". The friendship status is then read from the local Roster table through
 * getBeanStatus. getStatusString turns that status into display text, and getUser copies the
 * identity fields into a User.
 */
package com.rallano.bean.response;

import android.text.TextUtils;

import com.rallano.base.EbnewApplication;
import com.rallano.bean.FuzzySearchResult;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PreferenceUtils;

import java.util.ArrayList;

public class RspFuzzySearch {

	public static final int STATUS_STRANGER = 0;
	public static final int STATUS_REQUESTED = 1;
	public static final int STATUS_FRIEND = 2;

	public String mAvatarUrl;
	public int mResultType;
	public int mStatus;
	public String mContent;
	public String mUserName;
	public String mJid;
	public String mPhone;
	public String mCompany;

	/**
	 * Every string field is set non-null here, unlike in the four-argument constructor.
	 */
	public RspFuzzySearch() {
		this.mAvatarUrl = "";
		this.mResultType = 1;
		this.mContent = "测试数据";
		this.mStatus = STATUS_STRANGER;
		this.mUserName="";
		this.mJid="";
		this.mPhone="";
		this.mCompany="";
	}

	/**
	 * mUserName, mJid, mPhone and mCompany are left null.
	 */
	public RspFuzzySearch(String avatarUrl, int resultType, String content,
			int status) {
		this.mAvatarUrl = avatarUrl;
		this.mResultType = resultType;
		this.mContent = content;
		this.mStatus = status;
	}

	/**
	 * mJid must be set before getBeanStatus() runs, because the no-argument overload looks up the
	 * roster by that field.
	 */
	public RspFuzzySearch(Vcard vcard) {
		this.mAvatarUrl = vcard.imgUrl;
		this.mResultType = 1;
		this.mContent = "测试数据";
		this.mUserName=vcard.nickName;
		this.mJid=vcard.jid;
		this.mPhone=vcard.mobile;
		this.mCompany=vcard.company;
		this.mStatus=getBeanStatus();
	}
	
	/**
	 * mResultType is not set here and stays 0; mContent holds the phone number.
	 */
	public RspFuzzySearch(FuzzySearchResult bean){
		this.mAvatarUrl=bean.photo;
		this.mContent=bean.phonenum;
		this.mJid=bean.jid;
		
		// A jid without "@" is converted before the roster lookup below uses it as the record id.
		if(!mJid.contains("@")){
			mJid=CommonUtils.userName2Jid(mJid);
		}
		
		this.mStatus=getBeanStatus(mJid);
		this.mUserName=bean.username;
		this.mPhone=bean.phonenum;
		this.mCompany=bean.company;
	}
	
	/**
	 * No row or subscription "from" gives STATUS_STRANGER. With subscription "none", "remove" or
	 * empty, ask "subscribe" gives STATUS_REQUESTED and otherwise the result is stranger.
	 * Subscription "to" or "both" gives STATUS_FRIEND. For example, subscription "none" with ask
	 * "subscribe" returns 1. Database exceptions are printed and the result stays stranger.
	 */
	public int getBeanStatus(String userJid){
		int result=STATUS_STRANGER;
		try{
			Roster dbUser=CommonDBUtils.getDbUtils().findById(Roster.class, userJid,null);
			if(dbUser==null){
				result=STATUS_STRANGER;
			}else{
				if("from".equals(dbUser.subscription)){
					result=STATUS_STRANGER;
				}else if("none".equals(dbUser.subscription)||"remove".equals(dbUser.subscription)||TextUtils.isEmpty(dbUser.subscription)){
					if("subscribe".equals(dbUser.ask)){
						result=STATUS_REQUESTED;
					}else if(TextUtils.isEmpty(dbUser.ask)||"unsubscribe".equals(dbUser.ask)){
						result=STATUS_STRANGER;
					}
				}else if("to".equals(dbUser.subscription)){
					result=STATUS_FRIEND;
				}else if("both".equals(dbUser.subscription)){
					result=STATUS_FRIEND;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Applies the same subscription rules as the overload above, keyed on the mJid field.
	 */
	public int getBeanStatus(){
		int result=STATUS_STRANGER;
		try{
			Roster dbUser=CommonDBUtils.getDbUtils().findById(Roster.class, mJid,null);
			if(dbUser==null){
				result=STATUS_STRANGER;
			}else{
				if("from".equals(dbUser.subscription)){
					result=STATUS_STRANGER;
				}else if("none".equals(dbUser.subscription)||"remove".equals(dbUser.subscription)||TextUtils.isEmpty(dbUser.subscription)){
					if("subscribe".equals(dbUser.ask)){
						result=STATUS_REQUESTED;
					}else if(TextUtils.isEmpty(dbUser.ask)||"unsubscribe".equals(dbUser.ask)){
						result=STATUS_STRANGER;
					}
				}else if("to".equals(dbUser.subscription)){
					result=STATUS_FRIEND;
				}else if("both".equals(dbUser.subscription)){
					result=STATUS_FRIEND;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only jid, nickname, phone and company are copied; the avatar and status are not.
	 */
	public User getUser(){
		User user=new User();
		user.jid=mJid;
		user.nickName=mUserName;
		user.mobile=mPhone;
		user.company=mCompany;
		
		return user;
	}
	
	/**
	 * Returns null for any value other than STATUS_STRANGER, STATUS_REQUESTED and STATUS_FRIEND.
	 */
	public String getStatusString(int status) {
		String result = null;
		switch (status) {
		case STATUS_STRANGER:
			result = "添加";
			break;
		case STATUS_REQUESTED:
			result = "已请求";
			break;
		case STATUS_FRIEND:
			result = "已添加";
		}
		return result;
	}

	public static final String STATUS_STRING_STRANGER = "";
	public static final String STATUS_STRING_REQUESTED = "";
	public static final String STATUS_STRING_FRIEND = "";
	
	/**
	 * A null list gives an empty list. Entries are skipped when their jid equals the current
	 * user's jid or their phone equals the saved "loginname" preference. When either value is
	 * empty, its check is off. The order of the rest is kept.
	 */
	public static ArrayList<RspFuzzySearch> getResult(ArrayList<FuzzySearchResult> beanList){
		ArrayList<RspFuzzySearch> result=new ArrayList<RspFuzzySearch>();
		if(beanList!=null){
			String myName = EbnewApplication.getInstance().getCurrUserJid();
			String myPhone = PreferenceUtils.getPrefString("loginname",
					"");
			for(FuzzySearchResult bean:beanList){
				if((!TextUtils.isEmpty(myName)&&myName.equals(bean.jid))||(!TextUtils.isEmpty(myPhone)&&myPhone.equals(bean.phonenum))){
					continue;
				}
				RspFuzzySearch r=new RspFuzzySearch(bean);
				result.add(r);
			}
		}
		return result;
	}
}
