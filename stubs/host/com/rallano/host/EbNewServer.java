package com.rallano.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the business-opportunity REST server (EbNewApi, host m.shop-one.example, paths
 * mobile/...): ads, live counts, the newest opportunities of each scope and the filtered, paged
 * search, all answered from the opportunities a run stores, in the server's reply envelope
 * {resultCode, resultMessage, resultData}. {@link WebServer} routes to it, under its lock.
 */
public final class EbNewServer {

    /** One business opportunity as the server keeps it. */
    public static final class Opportunity {
        public long id;
        /** 1 bid, 2 purchase */
        public int scope;
        public String title;
        public String infoType;
        public String indexwords = "";
        public String contentBrief = "";
        public int contentBriefCount;
        /** industry code, area code (province 2 digits, city 4), bid model, fund source */
        public String industry = "";
        public String area = "";
        public String bidModel = "";
        public String fundSource = "";
        public long publishedTime;
        /** 0: no deadline */
        public long deadline;
    }

    /** How many opportunities of a scope findNewBid answers. */
    static final int NEWEST = 5;

    /** Opportunities in the order stored (the server's default order). */
    public static final List<Opportunity> opportunities = new ArrayList<>();
    /** Ad banners: image URL and link, in order. */
    public static final List<String[]> ads = new ArrayList<>();
    /** While set, every call answers the server's error reply (resultCode 500, no resultData). */
    public static volatile boolean failing;
    static long nextId;

    private EbNewServer() {
    }

    public static void reset() {
        synchronized (ImServer.class) {
            opportunities.clear();
            ads.clear();
            failing = false;
            nextId = 1001;
        }
    }

    // ---- server data a run sets up

    /** Stores an opportunity published {@code daysAgo} days ago; the other fields keep their defaults. */
    public static Opportunity add(int scope, String title, String infoType, double daysAgo) {
        synchronized (ImServer.class) {
            Opportunity o = new Opportunity();
            o.id = nextId++;
            o.scope = scope;
            o.title = title;
            o.infoType = infoType;
            o.publishedTime = System.currentTimeMillis() - (long) (daysAgo * TimeUnit.DAYS.toMillis(1));
            opportunities.add(o);
            return o;
        }
    }

    // ---- requests (path without the leading "/mobile/", query parameters)

    static JsonObject answer(String path, Map<String, String> query) {
        JsonObject reply = new JsonObject();
        if (failing) {
            reply.addProperty("resultCode", 500);
            reply.addProperty("resultMessage", "系统繁忙");
            return reply;
        }
        JsonElement data;
        if (path.equals("top/FindAdvertisingPosition")) {
            data = ads();
        } else if (path.equals("search/findLiveTrading")) {
            data = liveTrading();
        } else if (path.equals("search/findNewBid")) {
            data = newest(query.get("scope"));
        } else if (path.equals("search/searchBid")) {
            data = search(query);
        } else {
            reply.addProperty("resultCode", 404);
            reply.addProperty("resultMessage", "无此接口");
            return reply;
        }
        reply.addProperty("resultCode", 200);
        reply.addProperty("resultMessage", "成功");
        reply.add("resultData", data);
        return reply;
    }

    static JsonArray ads() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < ads.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("img", ads.get(i)[0]);
            o.addProperty("adLink", ads.get(i)[1]);
            o.addProperty("index", i);
            list.add(o);
        }
        return list;
    }

    /** Published since midnight today, and all stored. */
    static JsonObject liveTrading() {
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        int today = 0;
        for (Opportunity o : opportunities) {
            if (o.publishedTime >= midnight.getTimeInMillis()) {
                today++;
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("todayCount", today);
        counts.addProperty("dealtCount", opportunities.size());
        return counts;
    }

    /** The newest of one scope, newest first. */
    static JsonArray newest(String scope) {
        List<Opportunity> found = new ArrayList<>();
        for (Opportunity o : opportunities) {
            if (String.valueOf(o.scope).equals(scope)) {
                found.add(o);
            }
        }
        Collections.sort(found, NEWEST_FIRST);
        return toJson(found.subList(0, Math.min(NEWEST, found.size())));
    }

    /**
     * scope (required), searchValue (in title, keywords or brief), industry (codes, comma-joined),
     * area (codes, comma-joined; a province takes its cities), bidModel, infoType, fundSourceCodes,
     * publishedTime (within that many days); sortType 0 stored order, 1 newest first, 2 nearest
     * deadline first; then page pageNum (from 1) of pageSize.
     */
    static JsonArray search(Map<String, String> q) {
        List<Opportunity> found = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Opportunity o : opportunities) {
            if (!String.valueOf(o.scope).equals(q.get("scope"))) {
                continue;
            }
            String text = q.get("searchValue");
            if (text != null && !(o.title.contains(text) || o.indexwords.contains(text) || o.contentBrief.contains(text))) {
                continue;
            }
            if (q.containsKey("industry") && !Arrays.asList(q.get("industry").split(",")).contains(o.industry)) {
                continue;
            }
            if (q.containsKey("area") && !inArea(o.area, q.get("area"))) {
                continue;
            }
            if (!matches(q.get("bidModel"), o.bidModel) || !matches(q.get("infoType"), o.infoType)
                    || !matches(q.get("fundSourceCodes"), o.fundSource)) {
                continue;
            }
            if (q.containsKey("publishedTime")
                    && now - o.publishedTime > TimeUnit.DAYS.toMillis(Long.parseLong(q.get("publishedTime")))) {
                continue;
            }
            found.add(o);
        }
        if ("1".equals(q.get("sortType"))) {
            Collections.sort(found, NEWEST_FIRST);
        } else if ("2".equals(q.get("sortType"))) {
            Collections.sort(found, new Comparator<Opportunity>() {
                @Override
                public int compare(Opportunity a, Opportunity b) {
                    return Long.compare(a.deadline == 0 ? Long.MAX_VALUE : a.deadline, b.deadline == 0 ? Long.MAX_VALUE : b.deadline);
                }
            });
        }
        int size = Integer.parseInt(q.get("pageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(q.get("pageNum")) - 1) * size);
        return toJson(found.subList(from, Math.min(found.size(), from + size)));
    }

    static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    static boolean inArea(String area, String codes) {
        for (String code : codes.split(",")) {
            if (area.startsWith(code)) {
                return true;
            }
        }
        return false;
    }

    static final Comparator<Opportunity> NEWEST_FIRST = new Comparator<Opportunity>() {
        @Override
        public int compare(Opportunity a, Opportunity b) {
            return Long.compare(b.publishedTime, a.publishedTime);
        }
    };

    /** The fields the app reads; remainingTime as days, hours and minutes left. */
    static JsonArray toJson(List<Opportunity> list) {
        JsonArray array = new JsonArray();
        long now = System.currentTimeMillis();
        for (Opportunity o : list) {
            JsonObject j = new JsonObject();
            j.addProperty("_id", o.id);
            j.addProperty("scope", o.scope);
            j.addProperty("title", o.title);
            j.addProperty("infoType", o.infoType);
            j.addProperty("indexwords", o.indexwords);
            j.addProperty("contentBrief", o.contentBrief);
            j.addProperty("contentBriefCount", o.contentBriefCount);
            if (o.deadline > now) {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(o.deadline - now);
                j.addProperty("remainingTime", minutes / (24 * 60) + "天" + minutes / 60 % 24 + "小时" + minutes % 60 + "分");
            }
            array.add(j);
        }
        return array;
    }
}
