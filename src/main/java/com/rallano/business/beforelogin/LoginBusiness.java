/*
 * Applies the outcome of one login attempt, passed in through the constructor, to app-wide state
 * on the EbnewApplication singleton. On success it sets login status 3, takes the server address
 * from the JID's domain, loads the current user's Vcard, clears waitList, and fires the follow-up
 * requests. On failure it sets status 1 and, for error code 884, blanks the saved password. In
 * both cases it finally calls sendNoticeForEnter.
 */
package com.rallano.business.beforelogin;

import com.rallano.EbnewApplication;
import com.rallano.bean.Vcard;
import com.rallano.business.BaseBusiness;
import com.rallano.event.LoginEvent;
import com.rallano.httputils.UrlManager;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.PreferenceUtils;
import com.rallano.xmpp.appinterface.PublicListInterface;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.VcardInterface;
import com.rallano.xmpp.beforelogininterface.LoginInterface;
import com.rallano.xmpp.friendsinterface.NewFriendsOfflineInterface;
import com.rallano.xmpp.friendsinterface.RosterListDiffInterface;
import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

public class LoginBusiness implements BaseBusiness {

    private boolean isSuccess;
    private LoginInterface.LoginEntrance loginEntrance;
    private int errorCode;
    /**
     * Only the success path parses jidOrMsg as a JID. It is also forwarded unchanged inside
     * LoginEvent.
     */
    private String jidOrMsg;

    public LoginBusiness(boolean isSuccess, LoginInterface.LoginEntrance loginEntrance, int errorCode, String jidOrMsg) {
        this.isSuccess = isSuccess;
        this.loginEntrance = loginEntrance;
        this.errorCode = errorCode;
        this.jidOrMsg = jidOrMsg;
    }

    @Override
    public void businessHandle() {
        L.e("自己线程登录回调LOGINRETURN：" + errorCode);
        if (isSuccess) {
            EbnewApplication.getInstance().isLoginStatus = 3;
            // Uses the text after the first '@' of the resource-stripped JID, so jidOrMsg must
            // contain '@' here.
            UrlManager.getInstance().service_ip = CommonUtils.jidRemoveResource(jidOrMsg).split("@")[1];
            // setMyUser must run before sendRequest, because the vcard request reads myUser.jid.
            setMyUser();
            EbnewApplication.getInstance().waitList.clear();
            sendRequest();

            L.e("XmppCallback.loginStatus()登录成功………………");
        } else {
            if (errorCode == 884) {
                PreferenceUtils.setPrefString("password", "");
            }
            EbnewApplication.getInstance().isLoginStatus = 1;
        }

         // This runs for both success and failure, after login status has been updated.
         sendNoticeForEnter();

    }

    /**
     * 根据登录入口发送登录结果通知
     */
    private void sendNoticeForEnter() {
        // Only MANUALLYLOGIN posts a LoginEvent; every other entrance finishes without notifying
        // subscribers.
        switch (loginEntrance) {
            case MANUALLYLOGIN://在用户登录户登录界面登录用的
                EventBus.getDefault().post(new LoginEvent(isSuccess, errorCode, jidOrMsg));
                break;
            default:
                break;
        }
    }

    /**
     * 在用户登录成功之后，向服务器发送获取自己相关各信息的请求
     */
    private void sendRequest() {

        // 1、加载自己的名片
        new GetVcardInterface(VcardInterface.VcardEntrance.MYVCARD).getVcardEx(EbnewApplication
                .getInstance().myUser.jid);

        // 申请好友列表
        new RosterListDiffInterface(RosterListDiffInterface.RosterListEntrance.AFTERLOGIN).queryRosterDiffExXI();

        // 请求订阅的公告列表
        new PublicListInterface().publicListRequestExXI();

        // 申请好友申请列表
        new NewFriendsOfflineInterface().newFriendsOfflineExXI();
    }

    /**
     * Ensures myUser matches the bare JID that just logged in. It creates a new Vcard when myUser
     * is null or has a different jid. A Vcard stored in the database under that JID then replaces
     * it. On DbException the freshly created Vcard, or the previous matching one, stays in place.
     */
    private void setMyUser() {
        try {
            if (EbnewApplication.getInstance().myUser == null || !CommonUtils.jidRemoveResource(jidOrMsg).equals(EbnewApplication.getInstance().myUser.jid)) {
                EbnewApplication.getInstance().myUser = new Vcard(CommonUtils.jidRemoveResource(jidOrMsg));
            }

            Vcard v = CommonDBUtils.getDbUtils().findById(Vcard.class, CommonUtils.jidRemoveResource(jidOrMsg),
                    null);
            if (v != null) {
                EbnewApplication.getInstance().myUser = v;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
