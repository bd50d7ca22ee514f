/*
 * Declares the Java side of a native client for login, registration, contacts, groups, chat,
 * public accounts, search, passwords and file upload, reached through one lazily created instance.
 * Many requests come in two forms: a plain one without a callback, and an Ex one that adds a
 * callback object, which the appinterface classes pass as this. The class keeps no state beyond
 * that instance. Unless natives are registered through RegisterNatives, JNI finds each one by
 * package, class, method name and, for overloads, argument types, so renaming or moving any of
 * them makes the call throw UnsatisfiedLinkError.
 */
package com.rallano.xmpp;

import com.rallano.bean.Vcard;
import com.rallano.bean.XmppVcardInfo;
import com.rallano.business.group.AddGroupMemberBusiness;
import com.rallano.function.login.data.LoginNetInterface;
import com.rallano.xmpp.appinterface.ClearPublicNotifyInterface;
import com.rallano.xmpp.appinterface.OfflinePublicNotifyCountInterface;
import com.rallano.xmpp.appinterface.PublicListInterface;
import com.rallano.xmpp.appinterface.PublicNotifListInterface;
import com.rallano.xmpp.appinterface.YuecaiAccountBindInerface;
import com.rallano.xmpp.baseinterface.CheckVersionInterface;
import com.rallano.xmpp.baseinterface.GetBlockMessageListInterface;
import com.rallano.xmpp.baseinterface.GetVcardInterface;
import com.rallano.xmpp.baseinterface.GetVcardsInterface;
import com.rallano.xmpp.baseinterface.SendPresenceInterface;
import com.rallano.xmpp.baseinterface.SetBlockMessageInterface;
import com.rallano.xmpp.beforelogininterface.LoginOutInterface;
import com.rallano.xmpp.beforelogininterface.RegisterInterface;
import com.rallano.xmpp.beforelogininterface.RegisterNumberInterface;
import com.rallano.xmpp.beforelogininterface.ResetPasswordInterface;
import com.rallano.xmpp.friendsinterface.NewFriendsOfflineInterface;
import com.rallano.xmpp.friendsinterface.RosterListDiffInterface;
import com.rallano.xmpp.groupinterface.ChangGroupSubjectInerface;
import com.rallano.xmpp.groupinterface.CheckGroupInerface;
import com.rallano.xmpp.groupinterface.DestroyGroupInerface;
import com.rallano.xmpp.groupinterface.GroupListInterface;
import com.rallano.xmpp.groupinterface.GroupUserListDiffInterface;
import com.rallano.xmpp.groupinterface.OwnerQuitGroupInterface;
import com.rallano.xmpp.groupinterface.SearchMemberHistoryInterface;
import com.rallano.xmpp.message.SendMessageVersionInerface;
import com.rallano.xmpp.search.SearchUserExInterface;
import com.rallano.xmpp.search.SearchUserExtInterface;
import com.rallano.xmpp.setting.ModifyPasswordInterface;
import com.rallano.xmpp.setting.SendFeedbackInterface;
import com.rallano.xmpp.setting.UpdateVcardInterface;
import com.rallano.xmpp.setting.UploadingFileInterface;

import java.util.ArrayList;

/**
 * Every method here is native, so calling one before a library that provides it is loaded throws
 * UnsatisfiedLinkError.
 */
public class XmppSend {

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private XmppSend() {
    }

    /**
     * Assigned only inside getInstance and never reset, so it lasts as long as the class stays
     * loaded.
     */
    private static XmppSend xmppAPI;

    /**
     * synchronized makes the null check and the assignment one step, so two threads making the
     * first call together cannot create two instances; every call after that returns the same
     * object.
     */
    public synchronized static XmppSend getInstance() {
    	
        if (xmppAPI == null) {
        	
            xmppAPI = new XmppSend();
        }
        return xmppAPI;
    }

    /***
     * 请求基本
     */
    // 客户端登录
    public native void loginEx(String account, String password, LoginNetInterface loginnet);

    // 注册客户端
    public native int RegisterUserXI(XmppVcardInfo xmppVcardinfoParam);

    /**
     * Callback form of RegisterUserXI: that one returns an int, while this one returns nothing and
     * reports through RegisterInterface.
     */
    public native void registerUserExXI(XmppVcardInfo xmppVcardinfoParam, RegisterInterface callback);

    // 检测用户是否为新用户
    @Deprecated
    public native void CheckUsernameXI(String jid);

    // 设置日志文件目录
    public native void setLogDirectoryXI(String path);

    // 设置网络状态
    public native void setNetworkStatusXI(int status);

    // 设置客户端计时器：手机唤醒业务类定时器
    public native void setClientTimerXI(String calssName, int timertime);

    // 添加或删除好友
    public native void addOrDeleteFriend(String jid, boolean add);

    // 批量或单独操作发送回执
    public native void sendResultIQXI(String iq);

    // 同意或拒绝加好友请求
    public native void agreeOrRejectAdd(String jid, boolean agree);

    // 客户端手动登出
    public native void logoutExXI(LoginOutInterface loginOutCallback);

    // 获取指定对象名片请求
    public native void getVCardExXI(String jid, GetVcardInterface callback);

    /**
     * Plain form of getVCardExXI without a callback; note the spelling getVcard versus getVCard,
     * since JNI names are case-sensitive.
     */
    public native void getVcard(String jid);

    // 获取名片列表变更请求
    public native void getVCardDiffExXI(long id_version, int limit_count, int ver_id, GetVcardsInterface callback);

    // 投递新朋友消息
    public native void newFriendsOfflineExXI(NewFriendsOfflineInterface callback);

    // 上传更改的名片列表变更完成
    public native void updateVCardExXI(Vcard vcard, UpdateVcardInterface callback);

    /**
     * Plain counterpart of updateVCardExXI: the same Vcard argument without the
     * UpdateVcardInterface.
     */
    public native void updateVcard(Vcard vcard);

    // 注册获取手机号码验证码
    public native void getRegisterNumberExXI(String phonenumber, String langtype, RegisterNumberInterface callback);

    /**
     * Differs from getRegisterNumberExXI by taking a third String, isNewUser, in place of a
     * callback; the capitalised name is part of its JNI binding.
     */
    public native void GetRegisterNumberXI(String phonenumber, String langtype, String isNewUser);

    // 注册验证手机号码验证码
    public native void verifyRegisterNumberXI(String phonenumber, String verificationcode);

    // 获取指定群组成员变更请求,传值第一个为上次更新时间，第二个为群组jid
    public native void queryGroupDiffXI(long id_version, String group_jid);

    // 获取指定群组优先级成员变更完成请求
    public native void queryGroupDiffExXI(long id_version, String group_jid, GroupUserListDiffInterface callback);

    // 获取群组列表变更请求
    public native void groupListRequestXI();

    // 获取群组列表变更完成请求
    public native void groupListRequestExXI(GroupListInterface callback);

    // 货取好友列表变更请求,传值参数为上次更新时间
    public native void queryRosterDiffExXI(long id_version, RosterListDiffInterface callback);

    // 修改客户端登录密码
    public native void modifyPasswordExXI(String passoword, String currentPassword, ModifyPasswordInterface callback);

    // 发送获取离线消息请求，传值为第一个chatjid,第二个为离线消息名称
    public native void getOfflineMessageXI(String toJid, String offlinename);

    // 发送获取群聊离线消息请求，传值为第一个chatjid,第二个为群聊消息标识
    public native void getGroupOfflineMessageXI(String topJid, String conversationid);

    // 发送新会话开始标识
    public native void sendMessageVersionXI(String topJid);

    /**
     * Same topJid as sendMessageVersionXI, plus a SendMessageVersionInerface callback.
     */
    public native void sendMessageVersionExXI(String topJid, SendMessageVersionInerface callback);

    // 发送指定公共账号内容
    public native void sendPublicMessageXI(String topJid, String buzMsg);

    // 发送消息
    public native void sendChatMessage(String topJid, String msg, String msgId);

    /**
     * Group form of sendChatMessage, with topJid, msg and msgId in the same order.
     */
    public native void sendGroupChatMessageXI(String topJid, String msg, String msgId);

    // 通用业务透传接口
    public native void businessParticularRequest(String actionname, String maintain, String appjson);

    // 上报错误日志
    public native void SendFeedbackRequestXI(String vcarStr);

    /**
     * Adds a String type and an int msgType after msgId; JNI hands arguments over by position, so
     * this order must be kept.
     */
    public native void sendChatMessageWithType(String toJid, String msg, String msgId, String type, int msgType);

    /**
     * Group form of sendChatMessageWithType, taking the same five arguments in the same order.
     */
    public native void sendGroupChatMessageWithTypeXI(String topJid, String msg, String msgId, String type, int msgType);

    // 新增好友
    public native void addOrRemoveFirendExXI(String jid, boolean type, ICallbackForPipeline mICallbackForPipeline);

    /**
     * Adds a single jid; addGroupMemberExXI instead takes a list of UserInfo entries and a
     * callback.
     */
    public native void addGroupMemberXI(String jid, String groupJid);

    /**
     * Generics are erased, so the native side receives a plain java.util.ArrayList whose elements
     * are AddGroupMemberBusiness.UserInfo.
     */
    public native void addGroupMemberExXI(ArrayList<AddGroupMemberBusiness.UserInfo> userArray, String groupJid, ICallbackForPipeline mICallbackForPipeline);

    public native void joinGroupXI(String jid, String groupJid);

    // 同意或拒绝
    public native void agreeOrRejectFirendExXI(String jid, boolean type, ICallbackForPipeline mICallbackForPipeline);

    // 删除好友
    public native void removeFirendXI(final String jid);

    /**
     * final on a native method's parameters changes neither the callers nor the JNI signature.
     */
    public native void removeFirendExXI(final String jid, ICallbackForPipeline mICallbackForPipeline);

    public native void removeGroupMemberXI(String jid, String groupJid);

    /**
     * Same jid and groupJid as removeGroupMemberXI, plus an ICallbackForPipeline.
     */
    public native void removeGroupMemberExXI(String jid, String groupJid, ICallbackForPipeline mICallbackForPipeline);

    public native void quitGroupRequestXI(String groupJid);

    /**
     * Callback form of quitGroupRequestXI; the two names differ beyond the Ex suffix, so search
     * for both when changing either.
     */
    public native void quitGroupExXI(String groupJid, ICallbackForPipeline mICallbackForPipeline);

    public native void changGroupSubjectXI(String groupJid, String subject, String roomName);

    /**
     * changGroupSubjectExXI is overloaded with the three-argument form below; JNI binds overloaded
     * natives by a name that encodes the argument types, so changing either parameter list changes
     * the native symbol needed.
     */
    public native void changGroupSubjectExXI(String groupJid, String subject, String roomName, ICallbackForPipeline mICallbackForPipeline);

    // 修改群备注名称
    public native void changGroupSubjectExXI(String groupJid, String subject, ChangGroupSubjectInerface mChangGroupSubjectInerface);

    public native void changGroupMemberNickXI(String jid, String nick);

    /**
     * Same jid and nick as changGroupMemberNickXI, plus a callback.
     */
    public native void changGroupMemberNickExXI(String jid, String nick, ICallbackForPipeline mICallbackForPipeline);

    public native void memberListRequestXI(final String roomName);

    public native void grantOwnerAuthorityXI(String toJid, String admin);

    /**
     * Extends grantOwnerAuthorityXI's toJid and admin arguments with newOwnerJid and an
     * OwnerQuitGroupInterface callback.
     */
    public native void ownerQuitGroupExXI(String topJid, String admin, String newOwnerJid, OwnerQuitGroupInterface mOwnerQuitGroupInterface);

    public native void destroyGroupExXI(String jid, DestroyGroupInerface mDestroyGroupInerface);

    // 发送展示在线状态
    public native void sendPresenceExXI(String topJid, int presenceStatus, SendPresenceInterface mSendPresenceInerface);

    /**
     * Here the callback comes second, before the two booleans, unlike the Ex methods that end with
     * it.
     */
    public native void setBlockMessageExXI(String jid, SetBlockMessageInterface mSetBlockMessageInterface, boolean status, boolean status2);

    /**
     * The callback again comes second, followed by isAutoGetPreviousMsg and isContainExMsg.
     */
    public native void getBlockMessageExXI(String jid, GetBlockMessageListInterface getBlockMessageListInterface, boolean isAutoGetPreviousMsg, boolean isContainExMsg);

    public native void checkVersionExXI(String iq, CheckVersionInterface mCheckVersionInterface);

    public native void checkGroupExXI(String jid, CheckGroupInerface checkGroupInerface);

    public native void uninitExXI();

    /***
     * 请求业务
     */
    // 关注或取关贝贝账号
    public native void publicFollwOrUnFollowXI(String pubid_status, boolean follow);

    // 查询应用列表请求
    public native void publicListRequestExXI(PublicListInterface mPublicListInterface);

    // 获取离线公共号通知变更请求
    public native void getOfflinePublicNotifyCountExXI(String jid, OfflinePublicNotifyCountInterface mOfflinePublicNotifyCountInterface);

    // 获取离线公共号通知变更相信请求
    public native void getOfflinePublicNotifyListExXI(String jid, int start, int end, PublicNotifListInterface mPublicNotifListInterface);

    // 根据ID删除离线公共号通知
    public native void clearNotifyExXI(String appIdInt, boolean status, ClearPublicNotifyInterface mClearPublicNotifyInterface);

    // 应用内查询店铺列表
    public native void publicItemRequestXI(String cmdidver);

    // 用户查询
    public native void SearchUserXI(String jid, int orderid, int searchstart, int searchcount);

    /**
     * Same four arguments as SearchUserXI, plus a SearchUserExInterface callback.
     */
    public native void searchUserExXI(String jid, int orderid, int searchstart, int searchcount, SearchUserExInterface mSearchUserExInterface);

    //userSearchEx
    public native void searchUserExtXI(String local, int start, int end, SearchUserExtInterface mSearchUserExtInterface);

    /**
     * msgArray is an Object[], so nothing checks its element types at compile time.
     */
    public native void searchMemberHistoryExtXI(String msg, Object[] msgArray, SearchMemberHistoryInterface Object);

    //获取手机联系人是否注册
    public native void importContactsExtXI(ArrayList<String> userArray, ICallbackForPipeline mICallbackForPipeline);

    // 优财账号绑定
    public native void yuecaiAccountBindReq(String jid, String vcardStr, String passwd, YuecaiAccountBindInerface yuecaiAccountBindCallback);

    //改密
    public native void SendResetPassword(String newPassword, String currentPassword, String phoneNumber, String verificationcode);

    /**
     * Unlike SendResetPassword, it takes no currentPassword: newPassword, phoneNumber and
     * verificationcode, then the callback.
     */
    public native void resetPasswordExXI(String newPassword, String phoneNumber, String verificationcode, ResetPasswordInterface resetPasswordInterface);

    //上传文件
    public native void uploadingFile(final String path, final String token);

    /**
     * Same path and token as uploadingFile, plus an UploadingFileInterface callback.
     */
    public native void uploadingFileExXI(final String path, final String token, final UploadingFileInterface uploadingFileInerface);

    public native void initExXI(String client_version, String res_id, int app_type, String server_address, int port);

    /**
     * Takes contactInfo and a callback, while SendFeedbackRequestXI takes a single vcarStr and no
     * callback.
     */
    public native void sendFeedbackRequestExXI(String contactInfo, SendFeedbackInterface sendFeedbackInterface);

    public native void offlineMessageCountXI();
}
