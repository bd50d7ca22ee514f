/*
 * Seeds the local database with a fixed set of users through CommonDBUtils' DbUtils saveOrUpdate.
 * Every user gets subscription "both" and a mix of empty and filled nick name, mobile and company.
 * This covers users with only a name, with a name and mobile, and with every field set. All saves
 * share one try block, so a DbException on any save skips the remaining ones and is only printed.
 */
package com.rallano.util;

import com.rallano.bean.User;
import com.rallano.otherutils.CommonDBUtils;
import com.lidroid.xutils.exception.DbException;

public class UnitTest {
	
	public static void addNewUser() {
		// 仅供测试时使用
		try {
			User user01 = new User("小胖");
			user01.subscription = "both";
			user01.nickName = "";
			user01.imgUrl = "";
			user01.mobile = "";
			user01.company = "";
			CommonDBUtils.getDbUtils().saveOrUpdate(user01, null);

			// Reuses the name of the first user, so whether this adds a row or overwrites the
			// first depends on how User's key is defined for saveOrUpdate.
			User user011 = new User("小胖");
			user011.subscription = "both";
			user011.nickName = "小胖胖";
			user011.imgUrl = "";
			user011.mobile = "1234";
			user011.company = "星河人";
			CommonDBUtils.getDbUtils().saveOrUpdate(user011, null);
			

			User user02 = new User("小星星");
			user02.subscription = "both";
			user02.nickName = "星星";
			user02.imgUrl = "";
			user02.mobile = "2234";
			user02.company = "星河人";
			CommonDBUtils.getDbUtils().saveOrUpdate(user02, null);

			
			User user03 = new User("xiaopan");
			user03.subscription = "both";
			user03.nickName = "小盘";
			user03.imgUrl = "";
			user03.mobile = "1356";
			user03.company = "云禾";
			CommonDBUtils.getDbUtils().saveOrUpdate(user03, null);

			// This name differs from the previous user's only by a trailing "g".
			User user04 = new User("xiaopang");
			user04.subscription = "both";
			user04.nickName = "小胖拼音";
			user04.imgUrl = "";
			user04.mobile = "2653";
			user04.company = "未设置";
			CommonDBUtils.getDbUtils().saveOrUpdate(user04, null);

			User user05 = new User("只有用户名");
			user05.subscription = "both";
			user05.nickName = "";
			user05.imgUrl = "";
			user05.mobile = "";
			user05.company = "";
			CommonDBUtils.getDbUtils().saveOrUpdate(user05, null);

			User user06 = new User("用户名和电话号码");
			user06.subscription = "both";
			user06.nickName = "你是谁";
			user06.imgUrl = "";
			user06.mobile = "5698";
			user06.company = "";
			CommonDBUtils.getDbUtils().saveOrUpdate(user06, null);

			// Name, mobile and company all contain the same two-character substring that also
			// appears in several other users' company field.
			User user07 = new User("全部都有星河");
			user07.subscription = "both";
			user07.nickName = "我是谁";
			user07.imgUrl = "";
			user07.mobile = "23641星河";
			user07.company = "看看我们公司是星河哦";
			CommonDBUtils.getDbUtils().saveOrUpdate(user07, null);

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

}
