package com.rallano.host;

import android.os.Handler;
import android.os.Looper;

import com.rallano.bean.App;
import com.rallano.bean.AppMessage;
import com.rallano.bean.DND;
import com.rallano.bean.GroupInfo;
import com.rallano.bean.GroupUser;
import com.rallano.bean.Roster;
import com.rallano.bean.User;
import com.rallano.bean.Vcard;
import com.rallano.xmpp.XmppCallback;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the IM server that the app reaches through its native library (rtc_xmpp /
 * ebnew_jni, which can't be had). One in-memory server state shared with the web stand-in
 * ({@link WebServer}): accounts, web tokens, vCards, rosters, pending friend requests, DND lists,
 * offline queues and the app's version record. {@link ShadowXmppSend} hands each native call to
 * it; answers and pushes go back to the app's callback objects on the main looper, never inline,
 * as the native library answers from its own thread.
 */
public final class ImServer {

    public static final String DOMAIN = "im.chat-one.example";
    public static final String RESOURCE = "android";

    /** One registered user. */
    public static final class Account {
        public long id;
        public String jid;
        public String loginName;
        public String phone;
        public String password;
        public String webToken;
        public int userType = 1;
        public Vcard vcard;
        public long vcardVersion;
        /** peer jid → roster item, in the order added */
        public final Map<String, Roster> roster = new LinkedHashMap<>();
        public final Map<String, Long> rosterVersions = new HashMap<>();
        /** jids that asked to become this user's friend */
        public final List<String> pendingRequests = new ArrayList<>();
        /** jid → "user"/"room" */
        public final Map<String, String> dnd = new LinkedHashMap<>();
        public final List<com.rallano.bean.Message> offline = new ArrayList<>();
    }

    /** A group chat room. */
    public static final class Room {
        public String jid;
        public String subject;
        /** member jid → member, the owner first */
        public final Map<String, GroupUser> members = new LinkedHashMap<>();
        /** member jid → version of its last change; removed members stay here with flag "remove" */
        public final Map<String, Long> memberVersions = new HashMap<>();
        public final Map<String, GroupUser> removed = new HashMap<>();
    }

    /** The values initExXI was called with, null before the first call. */
    public static String[] initValues;
    /** The app version the server offers: code, upgradetype (1 forced, 2 optional), url, desc. */
    public static int latestVersionCode;
    public static int upgradeType;
    public static String upgradeUrl;
    public static String upgradeDesc;
    /** A failure code the next call of the named native answers with (0 = none). */
    public static final Map<String, Integer> failNext = new HashMap<>();
    /** Every call the app made: method name and arguments. */
    public static final List<Object[]> calls = new ArrayList<>();

    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The logged-in account, null when no session is open. */
    public static Account session;
    public static final Map<String, Room> rooms = new LinkedHashMap<>();
    /** The public accounts every user follows, and their messages waiting for each user. */
    public static final List<App> apps = new ArrayList<>();
    public static final Map<String, List<AppMessage>> appMessages = new HashMap<>();
    public static XmppCallback pushTarget;
    /** Me tab: the feedback JSON the app sent (uploads are served by WebServer.files). */
    public static final List<String> feedback = new ArrayList<>();
    /** A global counter for roster, vCard and message versions. */
    static long version;
    static long nextId;
    static long tokenCount;
    static long lastTime;

    private static Handler main;

    private ImServer() {
    }

    public static void reset() {
        initValues = null;
        latestVersionCode = 0;
        upgradeType = 0;
        upgradeUrl = "";
        upgradeDesc = "";
        failNext.clear();
        calls.clear();
        accounts.clear();
        session = null;
        rooms.clear();
        apps.clear();
        appMessages.clear();
        pushTarget = null;
        feedback.clear();
        version = 1000;
        nextId = 100001;
        tokenCount = 0;
        main = new Handler(Looper.getMainLooper());
        smsCodes.clear();
        offeredJids.clear();
    }

    // ---- server data a run sets up

    /** Registers a user; the web login accepts loginName or phone with the password. */
    public static Account addAccount(String loginName, String phone, String password, String nickName) {
        Account a = new Account();
        a.id = nextId++;
        a.jid = a.id + "@" + DOMAIN;
        a.loginName = loginName;
        a.phone = phone;
        a.password = password;
        a.vcard = new Vcard(a.jid);
        a.vcard.nickName = nickName;
        a.vcard.mobile = phone == null ? "" : phone;
        a.vcardVersion = ++version;
        a.vcard.version = String.valueOf(a.vcardVersion);
        accounts.put(a.jid, a);
        return a;
    }

    /** Makes two users friends on both sides. */
    public static void befriend(Account a, Account b) {
        setRoster(a, b.jid, "both", "");
        setRoster(b, a.jid, "both", "");
    }

    /** The server keeps a request from {@code from} to {@code to} (the target's pending list). */
    public static void addPendingRequest(Account from, Account to) {
        setRoster(from, to.jid, "none", "subscribe");
        if (!to.pendingRequests.contains(from.jid)) {
            to.pendingRequests.add(from.jid);
        }
    }

    public static void setRoster(Account owner, String peer, String subscription, String ask) {
        Roster r = owner.roster.get(peer);
        if (r == null) {
            r = new Roster();
            r.jid = peer;
            r.remarkName = "";
            owner.roster.put(peer, r);
        }
        r.subscription = subscription;
        r.ask = ask;
        owner.rosterVersions.put(peer, ++version);
    }

    /** Queues a chat message from {@code from} for {@code to}, delivered at its next offline pull. */
    public static com.rallano.bean.Message queueOffline(Account from, Account to, String text) {
        com.rallano.bean.Message m = chatMessage(from.jid, to.jid, text);
        to.offline.add(m);
        return m;
    }

    static com.rallano.bean.Message chatMessage(String from, String to, String text) {
        com.rallano.bean.Message m = new com.rallano.bean.Message();
        long now = clock();
        m.fromUser = from;
        m.username = from;
        m.toUser = to;
        m.type = "chat";
        m.contenttype = "0";
        m.duration = "0";
        m.body = android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        m.msgId = local(from) + "_" + now + "_" + (++version);
        m.thread = m.msgId;
        m.version = String.valueOf(version);
        m.sendTime = serverTime(now);
        return m;
    }

    public static Account byJid(String jid) {
        return jid == null ? null : accounts.get(bare(jid));
    }

    public static Account byLogin(String name) {
        for (Account a : accounts.values()) {
            if (name.equals(a.loginName) || name.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    public static Account byId(String id) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Hands out a fresh web token for the account (the web login's answer). */
    static String issueToken(Account a) {
        a.webToken = "t" + a.id + "-" + (++tokenCount);
        return a.webToken;
    }

    /** Creates a room owned by {@code owner} with the given members. */
    public static Room addRoom(String subject, Account owner, Account... others) {
        Room r = new Room();
        r.jid = System.currentTimeMillis() + "_" + local(owner.jid) + "@conference." + DOMAIN;
        r.subject = subject;
        rooms.put(r.jid, r);
        addMember(r, owner.jid, "owner");
        for (Account a : others) {
            addMember(r, a.jid, "member");
        }
        return r;
    }

    static GroupUser addMember(Room r, String jid, String affiliation) {
        GroupUser u = new GroupUser(jid, affiliation);
        Account a = byJid(jid);
        u.nickName = a == null ? local(jid) : a.vcard.nickName;
        u.imgUrl = a == null ? "" : a.vcard.imgUrl;
        u.status = "";
        u.role = "";
        u.flag = "";
        r.members.put(jid, u);
        r.removed.remove(jid);
        r.memberVersions.put(jid, ++version);
        return u;
    }

    /** A public account message waiting for {@code to} (pulled at login). */
    public static AppMessage queueAppMessage(App app, Account to, String title, String url) {
        AppMessage m = new AppMessage();
        m.msgId = String.valueOf(++version);
        m.fromUser = app.username;
        m.username = app.username;
        m.nickname = app.nickname;
        m.toUser = to.jid;
        m.title = title;
        m.body = title;
        m.type = "1";
        m.buttonName1 = "查看";
        m.buttonUrl1 = url;
        m.version = m.msgId;
        m.sendTime = serverTime(clock());
        List<AppMessage> list = appMessages.get(to.jid);
        if (list == null) {
            list = new ArrayList<>();
            appMessages.put(to.jid, list);
        }
        list.add(m);
        return m;
    }

    // ---- pushes a run triggers (server events)

    /** A public account sends {@code to} a message: pushed live when {@code to} is online, else kept. */
    public static AppMessage sendAppMessage(App app, Account to, String title, String url) {
        AppMessage m = queueAppMessage(app, to, title, url);
        if (session == to) {
            appMessages.get(to.jid).remove(m);
            push("publicNotificationCallback", m);
        }
        return m;
    }

    /** The same account logged in on another device. */
    public static void loginElsewhere() {
        session = null;
        push("otherResourceDidLogin");
    }

    /** The connection broke with the given socket error (887/888). */
    public static void socketError(int code) {
        session = null;
        push("socketErrorStatus", code);
    }

    // friend requests from other accounts (contacts)

    /** {@code from} asks {@code to} to become friends; pushed when {@code to} is logged in. */
    public static void requestFriend(Account from, Account to) {
        addPendingRequest(from, to);
        if (session == to) {
            push("addOrCancelCallback", from.jid, true, clock());
        }
    }

    /** {@code to} accepts or rejects the request {@code from} sent; {@code from} hears of it when logged in. */
    public static void answerRequest(Account to, Account from, boolean agree) {
        to.pendingRequests.remove(from.jid);
        if (agree) {
            befriend(from, to);
        } else {
            setRoster(from, to.jid, "none", "");
        }
        if (session == from) {
            pushRoster(from, to.jid);
            push("agreeOrRejectCallback", to.jid, agree);
        }
    }

    /** A roster push: the session user's item for {@code peer} as it now stands. */
    static void pushRoster(Account me, String peer) {
        Roster item = me.roster.get(peer);
        Roster r = new Roster();
        r.jid = item.jid;
        r.subscription = item.subscription;
        r.ask = item.ask;
        r.remarkName = item.remarkName;
        push("rosterChangeCallback", r);
    }

    // chat: another account sends to {@code to}, as its own client would (body in the wire form)
    /** {@code from} sends a text to {@code to}: pushed at once when {@code to} is online, else queued. */
    public static com.rallano.bean.Message sendChat(Account from, Account to, String text) {
        com.rallano.bean.Message m = chatMessage(from.jid, to.jid, text);
        deliver(m, to);
        return m;
    }

    /** {@code from} sends a message of the given content type; {@code wireBody} as the client encoded it. */
    public static com.rallano.bean.Message sendChat(Account from, Account to, String contenttype, String wireBody, int duration) {
        com.rallano.bean.Message m = chatMessage(from.jid, to.jid, "");
        m.contenttype = contenttype;
        m.body = wireBody;
        m.duration = String.valueOf(duration);
        deliver(m, to);
        return m;
    }

    // groups: what other members do in a room

    /** {@code from} sends a text to the room; the members get it as the server fans it out. */
    public static void sendToRoom(Account from, Room r, String text) {
        String body = android.util.Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        sendToRoom(from, r, "0", body, 0);
    }

    /** {@code from} sends a message of the given content type to the room; {@code wireBody} as its client encoded it. */
    public static void sendToRoom(Account from, Room r, String contenttype, String wireBody, int duration) {
        fanOut(from, r, wireBody, local(from.jid) + "_" + clock() + "_" + (++version), contenttype, duration);
    }

    /** {@code inviter} adds members to the room (up to the cap; the rest are refused). */
    public static void invite(Account inviter, Room r, Account... members) {
        StringBuilder data = new StringBuilder();
        for (Account a : members) {
            data.append(data.length() == 0 ? "" : ",").append(a.jid).append('/').append(a.vcard.nickName);
        }
        addMembers(inviter, r, data.toString());
    }

    /** {@code a} leaves the room; an owner hands it to the first other member. */
    public static void leave(Account a, Room r) {
        GroupUser gone = r.members.get(a.jid);
        boolean inRoom = session != null && r.members.containsKey(session.jid);
        removeMember(r, a.jid);
        String ver = String.valueOf(++version);
        GroupUser owner = "owner".equals(gone.affiliation) ? promote(r, null) : null;
        if (!inRoom) {
            return;
        }
        if (owner != null && session != a) {
            push("otherReceriveOwnerLeave", a.jid, "", r.jid, ver, gone.nickName, owner.userName, owner.nickName);
        } else {
            push("otherReceriveLeaveRoomCallback", a.jid, "", r.jid, ver, gone.nickName);
        }
    }

    /** The owner removes {@code member} from the room. */
    public static void kick(Account owner, Room r, String member) {
        GroupUser kicked = r.members.get(bare(member));
        if (kicked == null || !"owner".equals(r.members.get(owner.jid).affiliation)) {
            return;
        }
        boolean inRoom = session != null && r.members.containsKey(session.jid);
        removeMember(r, kicked.userName);
        if (inRoom) {
            push("roomKickedNotifyCallback", kicked.userName, r.jid, String.valueOf(++version),
                    session.jid.equals(kicked.userName), kicked.nickName, owner.jid, r.members.get(owner.jid).nickName);
        }
    }

    // ---- natives (called by ShadowXmppSend)

    static void initEx(String logFile, String host, int port, String versionHost, int versionPort) {
        initValues = new String[]{logFile, host, String.valueOf(port), versionHost, String.valueOf(versionPort)};
        pushTarget = new XmppCallback();
    }

    static void uninit() {
        session = null;
    }

    static void checkVersion(String versionCode, Object cb) {
        if (failed("checkVersionExXI", cb)) {
            return;
        }
        if (Integer.parseInt(versionCode) >= latestVersionCode) {
            answer(cb, "onSuccess", 0, "", "");
        } else {
            answer(cb, "onSuccess", upgradeType, upgradeUrl, upgradeDesc);
        }
    }

    static void login(String id, String token, Object cb) {
        if (failed("loginEx", cb)) {
            return;
        }
        Account a = byId(id);
        if (a == null || a.webToken == null || !a.webToken.equals(token)) {
            answer(cb, "onError", 884, "");
            return;
        }
        session = a;
        answer(cb, "onSuccess", a.jid + "/" + RESOURCE);
    }

    static void logout(Object cb) {
        session = null;
        answer(cb, "onSuccess");
    }

    static void getVCard(String jid, Object cb) {
        if (failed("getVCardExXI", cb)) {
            return;
        }
        Account a = byJid(jid);
        if (a == null) {
            answer(cb, "onError", 404, "用户不存在");
        } else {
            answer(cb, "onSuccess", copy(a.vcard));
        }
    }

    static void queryRosterDiff(long since, Object cb) {
        Account me = session;
        if (me == null || failed("queryRosterDiffExXI", cb)) {
            answerOffline(cb);
            return;
        }
        ArrayList<Roster> diff = new ArrayList<>();
        long max = since;
        for (Map.Entry<String, Roster> e : me.roster.entrySet()) {
            long v = me.rosterVersions.get(e.getKey());
            if (v > since) {
                Roster r = new Roster();
                r.jid = e.getValue().jid;
                r.subscription = e.getValue().subscription;
                r.ask = e.getValue().ask;
                r.remarkName = e.getValue().remarkName;
                diff.add(r);
                max = Math.max(max, v);
            }
        }
        answer(cb, "onSuccess", String.valueOf(me.id), max, diff);
    }

    static void sendPresence(Object cb) {
        answer(cb, "onSuccess");
    }

    /** vCards of my roster contacts changed after {@code since}, {@code pageSize} a page. */
    static void getVCardDiff(long since, int pageNo, int pageSize, Object cb) {
        Account me = session;
        if (me == null) {
            answerOffline(cb);
            return;
        }
        List<Account> changed = new ArrayList<>();
        for (String peer : me.roster.keySet()) {
            Account a = byJid(peer);
            if (a != null && a.vcardVersion > since) {
                changed.add(a);
            }
        }
        ArrayList<Vcard> page = new ArrayList<>();
        long max = since;
        for (int i = (pageNo - 1) * pageSize; i < changed.size() && i < pageNo * pageSize; i++) {
            page.add(copy(changed.get(i).vcard));
        }
        for (Account a : changed) {
            max = Math.max(max, a.vcardVersion);
        }
        answer(cb, "onSuccess", max, page);
    }

    static void getBlockList(Object cb) {
        Account me = session;
        if (me == null) {
            answerOffline(cb);
            return;
        }
        ArrayList<DND> list = new ArrayList<>();
        for (Map.Entry<String, String> e : me.dnd.entrySet()) {
            list.add(new DND(e.getKey(), e.getValue()));
        }
        answer(cb, "onSuccess", list);
    }

    static void offlineMessageCount() {
        if (session != null) {
            push("offlineMsgCountCallback", session.offline.size());
        }
    }

    /** Up to {@code max} queued messages after the {@code after} version; delivered ones leave the queue. */
    static void getOfflineMessages(String max, String after) {
        Account me = session;
        if (me == null) {
            return;
        }
        long cursor = after == null || after.isEmpty() ? 0 : Long.parseLong(after);
        ArrayList<com.rallano.bean.Message> page = new ArrayList<>();
        for (com.rallano.bean.Message m : new ArrayList<>(me.offline)) {
            if (page.size() < Integer.parseInt(max) && Long.parseLong(m.version) > cursor) {
                page.add(m);
                me.offline.remove(m);
            }
        }
        push("offlineMsgListCallback", page);
    }

    static void newFriendsOffline(Object cb) {
        Account me = session;
        if (me == null) {
            answerOffline(cb);
            return;
        }
        ArrayList<User> users = new ArrayList<>();
        for (String jid : me.pendingRequests) {
            Account a = byJid(jid);
            users.add(a == null ? new User(jid) : new User(copy(a.vcard), System.currentTimeMillis()));
        }
        answer(cb, "onSuccess", users);
    }

    static void groupList(Object cb) {
        Account me = session;
        if (me == null) {
            answerOffline(cb);
            return;
        }
        ArrayList<GroupInfo> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            GroupUser mine = r.members.get(me.jid);
            if (mine != null) {
                GroupInfo g = new GroupInfo(r.jid, mine.affiliation);
                g.nickName = r.subject;
                g.imgUrl = "";
                g.flag = "";
                list.add(g);
            }
        }
        answer(cb, "onSuccess", list);
    }

    /** Members changed after {@code since} (0: all current members), flagged add/update/remove. */
    static void groupDiff(long since, String room, Object cb) {
        Room r = rooms.get(room);
        if (session == null || r == null) {
            answer(cb, "onError", 404, "群不存在");
            return;
        }
        ArrayList<GroupUser> list = new ArrayList<>();
        long max = since;
        for (Map.Entry<String, Long> e : r.memberVersions.entrySet()) {
            max = Math.max(max, e.getValue());
            GroupUser u = r.members.get(e.getKey());
            if (u != null && (since == 0 || e.getValue() > since)) {
                GroupUser c = new GroupUser(u.userName, u.affiliation);
                c.nickName = u.nickName;
                c.imgUrl = u.imgUrl;
                c.status = u.status;
                c.role = u.role;
                c.flag = since == 0 ? "" : "update";
                list.add(c);
            } else if (u == null && since != 0 && e.getValue() > since) {
                GroupUser c = new GroupUser(e.getKey(), "member");
                c.flag = "remove";
                list.add(c);
            }
        }
        answer(cb, "onSuccess", String.valueOf(session.id), max, room, list);
    }

    static void publicList(Object cb) {
        if (session == null) {
            answerOffline(cb);
            return;
        }
        answer(cb, "onSuccess", new ArrayList<>(apps));
    }

    static void publicNotifyCount(Object cb) {
        if (session == null) {
            answerOffline(cb);
            return;
        }
        List<AppMessage> list = appMessages.get(session.jid);
        answer(cb, "onSuccess", list == null ? 0 : list.size());
    }

    static void publicNotifyList(int start, int end, Object cb) {
        if (session == null) {
            answerOffline(cb);
            return;
        }
        List<AppMessage> list = appMessages.get(session.jid);
        ArrayList<AppMessage> page = new ArrayList<>();
        for (int i = start; list != null && i < list.size() && i < end; i++) {
            page.add(list.get(i));
        }
        answer(cb, "onSuccess", page);
    }

    /** Drops the messages with the given ids ("7-9") from the user's queue. */
    static void clearNotify(String ids, Object cb) {
        List<AppMessage> list = session == null ? null : appMessages.get(session.jid);
        if (list != null) {
            List<String> gone = java.util.Arrays.asList(ids.split("-"));
            for (AppMessage m : new ArrayList<>(list)) {
                if (gone.contains(m.msgId)) {
                    list.remove(m);
                }
            }
        }
        answer(cb, "onSuccess");
    }

    /** Stores my vCard as sent and bumps its version, so others' getVCardExXI and vCard diffs see it. */
    static void updateVCard(Vcard v, Object cb) {
        Account me = session;
        if (me == null) {
            answerOffline(cb);
            return;
        }
        if (failed("updateVCardExXI", cb)) {
            return;
        }
        me.vcard = copy(v);
        me.vcardVersion = ++version;
        me.vcard.version = String.valueOf(me.vcardVersion);
        answer(cb, "onSuccess");
    }

    /** Keeps the uploaded file and serves it over HTTP; answers its name and URL. */
    static void uploadFile(String path, String type, Object cb) {
        if (session == null) {
            answerOffline(cb);
            return;
        }
        if (failed("uploadingFileExXI", cb)) {
            return;
        }
        byte[] data;
        try {
            data = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        } catch (java.io.IOException e) {
            answer(cb, "onError", 404, "文件不存在");
            return;
        }
        String name = local(session.jid) + "_" + (++version) + ".jpg";
        String host = initValues[3];
        String url = "http://" + host + ":" + initValues[4] + "/upload/" + type + "/" + name;
        synchronized (ImServer.class) {
            WebServer.files.put(host + "/upload/" + type + "/" + name, data);
        }
        answer(cb, "onSuccess", name, url);
    }

    static void sendFeedback(String json, Object cb) {
        if (session == null) {
            answerOffline(cb);
            return;
        }
        if (failed("sendFeedbackRequestExXI", cb)) {
            return;
        }
        feedback.add(json);
        answer(cb, "onSuccess");
    }

    static void ack(Object cb) {
        answer(cb, "onSuccess");
    }

    // registration and password reset by SMS code (the older versions' screens)

    /** The last SMS code the server sent to each phone: what its owner reads there. */
    public static final Map<String, String> smsCodes = new HashMap<>();
    /** The jid the server set aside for each phone that asked to register. */
    static final Map<String, String> offeredJids = new HashMap<>();

    /**
     * Sends an SMS code: type "0" to register a new phone (with the jid set aside for it), "1" for
     * the phone of an existing account.
     */
    static void getRegisterNumber(String phone, String type, Object cb) {
        if (failed("getRegisterNumberExXI", cb)) {
            return;
        }
        Account a = byLogin(phone);
        if ("1".equals(type) && a == null) {
            answer(cb, "onError", 404, "该手机号尚未注册");
            return;
        }
        if (!"1".equals(type) && a != null) {
            answer(cb, "onError", 409, "该手机号已注册");
            return;
        }
        String code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        smsCodes.put(phone, code);
        String jid = a != null ? a.jid : offeredJids.get(phone);
        if (jid == null) {
            jid = (nextId++) + "@" + DOMAIN;
            offeredJids.put(phone, jid);
        }
        answer(cb, "onSuccess", jid, code);
    }

    /** Creates the account under the jid set aside for its phone; the web login accepts it at once. */
    static void registerUser(com.rallano.bean.XmppVcardInfo info, Object cb) {
        if (failed("registerUserExXI", cb)) {
            return;
        }
        String jid = offeredJids.get(info.tel);
        if (jid == null || !jid.equals(info.jabberid) || byLogin(info.tel) != null) {
            answer(cb, "onError", 403, "注册信息无效，请重新获取验证码");
            return;
        }
        long next = nextId;
        nextId = Long.parseLong(local(jid));
        addAccount(info.tel, info.tel, info.password, info.tel);
        nextId = next;
        offeredJids.remove(info.tel);
        smsCodes.remove(info.tel);
        answer(cb, "onSuccess");
    }

    static void resetPassword(String code, String password, String phone, Object cb) {
        if (failed("resetPasswordExXI", cb)) {
            return;
        }
        Account a = byLogin(phone);
        if (a == null || code == null || !code.equals(smsCodes.get(phone))) {
            answer(cb, "onError", 403, "验证码错误");
            return;
        }
        a.password = password;
        smsCodes.remove(phone);
        answer(cb, "onSuccess");
    }

    // contacts and friends

    /** add: a request to {@code jid} (my item none/subscribe unless we are friends); remove: as removeFriend. */
    static void addOrRemoveFriend(String jid, boolean add, Object cb) {
        if (refused("addOrRemoveFirendExXI", cb)) {
            return;
        }
        Account me = session;
        Account peer = byJid(jid);
        if (peer == null) {
            answer(cb, "onError", 404, "用户不存在");
            return;
        }
        if (!add) {
            removeFriend(me, peer, cb);
            return;
        }
        Roster mine = me.roster.get(peer.jid);
        if (mine == null || !"both".equals(mine.subscription)) {
            addPendingRequest(me, peer);
            pushRoster(me, peer.jid);
        }
        answer(cb, "onSuccess", String.valueOf(++version));
    }

    /** Answers a request {@code jid} sent me: agree makes us friends on both sides; either way my item is pushed. */
    static void agreeOrRejectFriend(String jid, boolean agree, Object cb) {
        if (refused("agreeOrRejectFirendExXI", cb)) {
            return;
        }
        Account me = session;
        Account peer = byJid(jid);
        if (peer == null || !me.pendingRequests.contains(peer.jid)) {
            answer(cb, "onError", 404, "没有该好友请求");
            return;
        }
        answerRequest(me, peer, agree);
        if (!agree && !me.roster.containsKey(peer.jid)) {
            setRoster(me, peer.jid, "none", "");
        }
        pushRoster(me, peer.jid);
        answer(cb, "onSuccess", String.valueOf(++version));
    }

    /** Ends the friendship on both sides; the items stay as "remove" so later diffs report it. */
    static void removeFriend(String jid, Object cb) {
        if (!refused("removeFirendExXI", cb)) {
            removeFriend(session, byJid(jid), cb);
        }
    }

    static void removeFriend(Account me, Account peer, Object cb) {
        if (peer == null || !me.roster.containsKey(peer.jid)) {
            answer(cb, "onError", 404, "不是好友");
            return;
        }
        setRoster(me, peer.jid, "remove", "");
        if (peer.roster.containsKey(me.jid)) {
            setRoster(peer, me.jid, "remove", "");
        }
        me.pendingRequests.remove(peer.jid);
        peer.pendingRequests.remove(me.jid);
        pushRoster(me, peer.jid);
        answer(cb, "onSuccess", String.valueOf(++version));
    }

    /** Users whose phone is the keyword or whose nickname contains it, one page (pages start at 1). */
    static void searchUser(String keyword, int pageNo, int pageSize, Object cb) {
        if (refused("searchUserExtXI", cb)) {
            return;
        }
        List<Account> hits = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (keyword.equals(a.phone) || a.vcard.nickName.contains(keyword)) {
                hits.add(a);
            }
        }
        ArrayList<com.rallano.bean.FuzzySearchResult> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < hits.size() && i < pageNo * pageSize; i++) {
            Account a = hits.get(i);
            com.rallano.bean.FuzzySearchResult r = new com.rallano.bean.FuzzySearchResult();
            r.username = a.vcard.nickName;
            r.jid = local(a.jid);
            r.phonenum = a.phone;
            r.company = a.vcard.company;
            r.photo = a.vcard.imgUrl;
            page.add(r);
        }
        answer(cb, "onSuccess", page);
    }

    /** The vCards of the registered users among a batch of phone numbers. */
    static void importContacts(List<String> phones, Object cb) {
        if (refused("importContactsExtXI", cb)) {
            return;
        }
        ArrayList<Vcard> found = new ArrayList<>();
        synchronized (ImServer.class) {
            for (Account a : accounts.values()) {
                if (phones.contains(a.phone)) {
                    found.add(copy(a.vcard));
                }
            }
        }
        answer(cb, "onSuccessXXXXX", found);
    }

    /** Whether the call is already answered with an error: no session, or a failure a run asked for. */
    static boolean refused(String method, Object cb) {
        if (session == null) {
            answerOffline(cb);
            return true;
        }
        return failed(method, cb);
    }

    /**
     * sendChatMessage and sendChatMessageWithType: the session user's message goes to its
     * recipient; the sender gets a receipt. A failNext entry for the native makes the server lose
     * the message (no receipt).
     */
    static synchronized void sendChatFromSession(String nativeName, String to, String body, String msgId, String contenttype, int duration) {
        Account me = session;
        Account peer = byJid(to);
        if (me == null || peer == null || failNext.remove(nativeName) != null) {
            return;
        }
        long now = clock();
        com.rallano.bean.Message m = new com.rallano.bean.Message();
        m.fromUser = me.jid;
        m.username = me.jid;
        m.toUser = peer.jid;
        m.type = "chat";
        m.contenttype = contenttype;
        m.body = body;
        m.duration = String.valueOf(duration);
        m.msgId = msgId;
        m.thread = local(me.jid) + "_" + now + "_" + (++version);
        m.version = String.valueOf(version);
        m.sendTime = serverTime(now);
        deliver(m, peer);
        receipt(me, msgId, now);
    }

    /** setBlockMessageExXI: do-not-disturb on ({@code block}) or off for a user or a room. */
    static void setBlock(String jid, boolean isUser, boolean block, Object cb) {
        Account me = session;
        if (me == null) {
            answerOffline(cb);
            return;
        }
        if (failed("setBlockMessageExXI", cb)) {
            return;
        }
        if (block) {
            me.dnd.put(bare(jid), isUser ? "user" : "room");
        } else {
            me.dnd.remove(bare(jid));
        }
        answer(cb, "onSuccess");
    }

    // groups: rooms, members, subject, nicknames, leaving and group messages

    /** The most members a room takes. */
    public static final int ROOM_CAP = 100;

    static Room room(String jid) {
        return jid == null ? null : rooms.get(bare(jid));
    }

    static void checkGroup(String room, Object cb) {
        if (failed("checkGroupExXI", cb)) {
            return;
        }
        answer(cb, "onSuccess", room(room) != null);
    }

    /** Creates the room with me as its owner, or joins an existing one. */
    static void joinGroup(String room, String nick) {
        Account me = session;
        if (me == null) {
            return;
        }
        Room r = room(room);
        if (r == null) {
            r = new Room();
            r.jid = bare(room);
            r.subject = "";
            rooms.put(r.jid, r);
        }
        if (!r.members.containsKey(me.jid)) {
            addMember(r, me.jid, r.members.isEmpty() ? "owner" : "member").nickName = nick;
        }
        push("createGroupCallback", r.jid);
    }

    static void changeSubject(String room, String subject, String nick) {
        Room r = room(room);
        if (session == null || r == null || !r.members.containsKey(session.jid)) {
            return;
        }
        r.subject = subject;
        push("changeSubjectGroupCallback", subject, r.jid, String.valueOf(++version), nick);
    }

    /** "jid/name,jid/name" from the logged-in user. */
    static void addGroupMember(String data, String room) {
        Room r = room(room);
        if (session != null && r != null && r.members.containsKey(session.jid)) {
            addMembers(session, r, data);
        }
    }

    /**
     * Adds the members in "jid/name,jid/name" while the room has space; the others are refused.
     * The new members are invited, the members already in the room told who joined.
     */
    static void addMembers(Account inviter, Room r, String data) {
        ArrayList<GroupUser> added = new ArrayList<>();
        ArrayList<GroupUser> refused = new ArrayList<>();
        for (String item : data.split(",")) {
            int slash = item.indexOf('/');
            String jid = bare(slash < 0 ? item : item.substring(0, slash));
            String nick = slash < 0 ? local(jid) : item.substring(slash + 1);
            if (r.members.containsKey(jid)) {
                continue;
            }
            GroupUser u;
            if (r.members.size() < ROOM_CAP) {
                u = addMember(r, jid, "member");
                u.nickName = nick;
                added.add(copy(u));
            } else {
                u = new GroupUser(jid, "member");
                u.nickName = nick;
                refused.add(u);
            }
        }
        String ver = String.valueOf(++version);
        if (session == null || !r.members.containsKey(session.jid)) {
            return;
        }
        if (added.contains(new GroupUser(session.jid))) {
            push("groupInviteCallback", r.jid, r.subject, inviter.jid, r.members.get(inviter.jid).nickName, ver);
        } else if (inviter == session || !added.isEmpty()) {
            push("groupUserStateCallback", added, added.size(), refused, refused.size(), r.jid, inviter.jid, ver);
        }
    }

    /** The native's arguments are (room, member), whatever their declared names say. */
    static void removeGroupMember(String room, String member) {
        Room r = room(room);
        if (session != null && r != null && r.members.containsKey(session.jid)) {
            kick(session, r, member);
        }
    }

    static void quitGroup(String room) {
        Room r = room(room);
        if (session != null && r != null && r.members.containsKey(session.jid)) {
            leave(session, r);
        }
    }

    /** The owner leaves; the new owner is the one named, or the first other member. */
    static void ownerQuitGroup(String room, String newOwner, Object cb) {
        Room r = room(room);
        if (failed("ownerQuitGroupExXI", cb)) {
            return;
        }
        if (session == null || r == null || !r.members.containsKey(session.jid)) {
            answer(cb, "onError", 404, "群不存在");
            return;
        }
        removeMember(r, session.jid);
        promote(r, newOwner);
        answer(cb, "onSuccess", String.valueOf(++version));
    }

    static void changeMemberNick(String room, String nick) {
        Room r = room(room);
        GroupUser mine = r == null || session == null ? null : r.members.get(session.jid);
        if (mine == null) {
            return;
        }
        mine.nickName = nick;
        r.memberVersions.put(session.jid, ++version);
        push("changedMemberNickCallback", r.jid, session.jid, nick);
    }

    /** Members and former members (flagged "remove") of the room with the given local part. */
    static void searchMemberHistory(String roomLocal, Object[] jids, Object cb) {
        if (failed("searchMemberHistoryExtXI", cb)) {
            return;
        }
        Room r = room(roomLocal.contains("@") ? roomLocal : roomLocal + "@conference." + DOMAIN);
        if (r == null) {
            answer(cb, "onError", 404, "群不存在");
            return;
        }
        ArrayList<GroupUser> list = new ArrayList<>();
        for (Object o : jids) {
            String jid = bare(String.valueOf(o).contains("@") ? String.valueOf(o) : o + "@" + DOMAIN);
            GroupUser u = r.members.containsKey(jid) ? r.members.get(jid) : r.removed.get(jid);
            if (u != null) {
                list.add(copy(u));
            }
        }
        answer(cb, "onSuccess", list);
    }

    /** A message from the logged-in user to the room. */
    static void sendGroupMessage(String room, String body, String msgId, String contenttype, int duration) {
        Room r = room(room);
        if (session != null && r != null && r.members.containsKey(session.jid)) {
            fanOut(session, r, body, msgId, contenttype, duration);
        }
    }

    /**
     * Hands the message to every other member (pushed to the logged-in one, queued for the rest)
     * and sends the sender its receipt.
     */
    static void fanOut(Account from, Room r, String body, String msgId, String contenttype, int duration) {
        long now = clock();
        for (String jid : r.members.keySet()) {
            if (jid.equals(from.jid)) {
                continue;
            }
            com.rallano.bean.Message m = new com.rallano.bean.Message();
            m.fromUser = r.jid;
            m.username = local(from.jid);
            m.toUser = jid;
            m.type = "groupchat";
            m.contenttype = contenttype;
            m.body = body;
            m.msgId = msgId;
            m.thread = msgId;
            m.duration = String.valueOf(duration);
            m.version = String.valueOf(++version);
            m.sendTime = serverTime(now);
            Account to = byJid(jid);
            if (to == session) {
                push("groupMessageCallback", m);
            } else if (to != null) {
                to.offline.add(m);
            }
        }
        receipt(from, msgId, now);
    }

    static GroupUser copy(GroupUser u) {
        GroupUser c = new GroupUser(u.userName, u.affiliation);
        c.nickName = u.nickName;
        c.imgUrl = u.imgUrl;
        c.status = u.status;
        c.role = u.role;
        c.flag = u.flag;
        return c;
    }

    /** The member leaves the room's list; the server keeps it as a former member. */
    static void removeMember(Room r, String jid) {
        GroupUser u = r.members.remove(jid);
        u.flag = "remove";
        r.removed.put(jid, u);
        r.memberVersions.put(jid, ++version);
    }

    /** Makes the named member (or the first one) the owner; a room nobody is left in goes. */
    static GroupUser promote(Room r, String jid) {
        if (r.members.isEmpty()) {
            rooms.remove(r.jid);
            return null;
        }
        GroupUser u = jid == null || jid.isEmpty() ? null : r.members.get(bare(jid));
        if (u == null) {
            u = r.members.values().iterator().next();
        }
        u.affiliation = "owner";
        r.memberVersions.put(u.userName, ++version);
        return u;
    }

    // message receipts: the server confirms a message to its sender

    static void receipt(Account sender, String msgId, long time) {
        if (sender == session) {
            push("messageReceiptCallback", msgId, serverTime(time));
        }
    }

    // ---- delivery

    /** The named native answers with its failure code once, when a run asked for it. */
    static boolean failed(String method, Object cb) {
        Integer code = failNext.remove(method);
        if (code == null) {
            return false;
        }
        answer(cb, "onError", code, "服务器错误");
        return true;
    }

    /** Pushed to the recipient while it is the session user, otherwise kept for its next offline pull. */
    static void deliver(com.rallano.bean.Message m, Account to) {
        if (to == session) {
            push("chatMessageCallback", m);
        } else {
            to.offline.add(m);
        }
    }

    static void answerOffline(Object cb) {
        answer(cb, "onError", 900, "未登录");
    }

    /** Calls the callback's (mostly package-private) method on the main looper. */
    static void answer(final Object cb, final String method, final Object... args) {
        main.post(new Runnable() {
            @Override
            public void run() {
                invoke(cb, method, args);
            }
        });
    }

    /** Pushes to the XmppCallback the library created at init. */
    static void push(String method, Object... args) {
        if (pushTarget != null) {
            answer(pushTarget, method, args);
        }
    }

    static void invoke(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                        return;
                    } catch (Exception e) {
                        throw new RuntimeException(name, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no " + name + " on " + target.getClass());
    }

    static Vcard copy(Vcard v) {
        Vcard c = new Vcard(v.jid);
        for (java.lang.reflect.Field f : Vcard.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.set(c, f.get(v));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return c;
    }

    static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    static String local(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /** The server's clock: now, but strictly increasing, so no two messages share a time. */
    static long clock() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** The server's timestamp format (ISO-8601, UTC), which the app's TimeUtil reads. */
    public static String serverTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
