/*
 * Stores and reads login state in shared preferences through a single enum instance. saveAllSP
 * writes five keys and clearSPExceptUserName blanks all of them but the login name. When a key is
 * unset, each getter returns an empty string, or -1 for the user type.
 */
package com.rallano.function.login.data;

import android.support.v4.util.Pair;

import com.rallano.otherutils.PreferenceUtils;

/**
 * login 相关
 */
public enum LoginSPInterface {
    INSTANCE;

    //sp-保存
    public void saveAllSP(String userName, String pwd, String jid, String webToken, int usertype) {
        PreferenceUtils.setPrefString("loginname", userName);
        PreferenceUtils.setPrefString("password", pwd);
        PreferenceUtils.setPrefString("imusername", jid);
        PreferenceUtils.setPrefString("webtoken", webToken);
        PreferenceUtils.setPrefInt("usertype", usertype);
    }

    //sp-清除
    public void clearSPExceptUserName() {//特殊：用户名另存
        PreferenceUtils.setPrefString("password", "");
        PreferenceUtils.setPrefString("imusername", "");
        PreferenceUtils.setPrefString("webtoken", "");
        // -1 matches the default that getUserType returns, so a cleared type reads the same as one
        // that was never saved.
        PreferenceUtils.setPrefInt("usertype", -1);
    }

    //sp-取
    public int getUserType() {
        return PreferenceUtils.getPrefInt("usertype", -1);
    }

    public String getLoginName() {
        return PreferenceUtils.getPrefString("loginname", "");
    }

    public String getWebToken() {
        return PreferenceUtils.getPrefString("webtoken", "");
    }

    public String getIMUserName() {
        return PreferenceUtils.getPrefString("imusername", "");
    }

    public Pair<String, String> getLoginNameAndPwd() {
        String loginName = getLoginName();
        String pwd = PreferenceUtils.getPrefString("password", "");
        // Returns null unless both the name and the password are non-empty, so callers must
        // null-check. After clearSPExceptUserName this always yields null.
        if (!"".equals(loginName) && !"".equals(pwd)) {
            return new Pair<String, String>(loginName, pwd);
        } else {
            return null;
        }
    }
}
