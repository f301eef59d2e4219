// Stand-in for the merchant platform's coupon endpoints (test side): coupon templates made (multipart with
// their picture), listed, changed, stopped and deleted; coupons given to members, listed as waiting and
// redeemed once; the platform's template pictures by kind (handed in by the test). Member coupons are
// MemberApi.MemberCoupon, so a member consumption can use them too.
// Part of the replacement server MerchantServer (same data lock, same reply shapes).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class CouponApi {

    private CouponApi() {
    }

    /** The keys a coupon template carries, as the app's create screens send and read them. */
    static final String[] KEYS = {"merchantID", "couponName", "couponType", "couponOrigAmount", "couponCurrAmount",
        "startDate", "endDate", "couponContent", "isFree", "isAfterConsume", "isMerselfGiveout", "isPointExchange",
        "isAmountBuy", "isLimitGiveoutCount", "limitCount", "isDonation", "isRepeatGet", "getFrequnce",
        "couponPublishType", "creator"};

    static final Map<String, JsonObject> TEMPLATES = new LinkedHashMap<String, JsonObject>();
    private static final AtomicInteger SEQ = new AtomicInteger(70000);
    /** Template picture kinds: kind id -> name, and each kind's picture URLs. */
    static final Map<String, String> PICTURE_KINDS = new LinkedHashMap<String, String>();
    static final Map<String, List<String>> PICTURES = new LinkedHashMap<String, List<String>>();

    static void reset() {
        TEMPLATES.clear();
        TEMPLATE_OF.clear();
        PICTURE_KINDS.clear();
        PICTURES.clear();
    }

    /** A template picture the platform offers for coupons, under its kind (e.g. 美食); returns its URL. */
    public static String addTemplatePicture(String kindName, byte[] png) {
        synchronized (MerchantServer.lock()) {
            String kind = null;
            for (Map.Entry<String, String> e : PICTURE_KINDS.entrySet()) {
                if (e.getValue().equals(kindName)) {
                    kind = e.getKey();
                }
            }
            if (kind == null) {
                kind = String.valueOf(PICTURE_KINDS.size() + 1);
                PICTURE_KINDS.put(kind, kindName);
                PICTURES.put(kind, new ArrayList<String>());
            }
            String path = "/CubeMPOSConsole/upload/couponTemplate/" + kind + "-" + (PICTURES.get(kind).size() + 1) + ".png";
            MerchantServer.putFile(path, png);
            PICTURES.get(kind).add("https://mpos.console.example" + path);
            return "https://mpos.console.example" + path;
        }
    }

    /** The coupon templates (each a JSON object with the keys above plus couponID, status, couponImage). */
    public static List<JsonObject> templates() {
        synchronized (MerchantServer.lock()) {
            List<JsonObject> l = new ArrayList<JsonObject>();
            for (JsonObject o : TEMPLATES.values()) {
                l.add(o.deepCopy());
            }
            return l;
        }
    }

    /**
     * Hands in a coupon template of a merchant (as made earlier on the create screen): a cash coupon
     * (couponType "0") worth amount yuan, merchant-given, saved ("0") or published ("1"); returns its couponID.
     */
    public static String addTemplate(String merchantID, String name, String amount, String publishType, String endDate) {
        synchronized (MerchantServer.lock()) {
            JsonObject t = new JsonObject();
            t.addProperty("couponID", String.valueOf(SEQ.incrementAndGet()));
            t.addProperty("status", "1");
            t.addProperty("couponImage", "");
            for (String k : KEYS) {
                t.addProperty(k, "");
            }
            t.addProperty("merchantID", merchantID);
            t.addProperty("couponName", name);
            t.addProperty("couponType", "0");
            t.addProperty("couponOrigAmount", amount);
            t.addProperty("couponCurrAmount", amount);
            t.addProperty("startDate", MemberApi.day(new Date()));
            t.addProperty("endDate", endDate);
            t.addProperty("couponContent", name);
            t.addProperty("isFree", "0");
            t.addProperty("isAfterConsume", "1");
            t.addProperty("isMerselfGiveout", "0");
            t.addProperty("isPointExchange", "1");
            t.addProperty("isAmountBuy", "1");
            t.addProperty("isLimitGiveoutCount", "1");
            t.addProperty("limitCount", "0");
            t.addProperty("isDonation", "1");
            t.addProperty("isRepeatGet", "1");
            t.addProperty("getFrequnce", "0");
            t.addProperty("couponPublishType", publishType);
            TEMPLATES.put(s(t, "couponID"), t);
            return s(t, "couponID");
        }
    }

    /** The members holding coupons of a template (one entry per coupon, given, used or not). */
    public static List<String> holders(String templateID) {
        synchronized (MerchantServer.lock()) {
            List<String> l = new ArrayList<String>();
            for (MemberApi.MemberCoupon c : MemberApi.COUPONS.values()) {
                if (templateID.equals(TEMPLATE_OF.get(c.couponID))) {
                    l.add(c.memberID);
                }
            }
            return l;
        }
    }

    /** A member's coupon (given by the merchant), or null. */
    public static MemberApi.MemberCoupon coupon(String couponID) {
        synchronized (MerchantServer.lock()) {
            return MemberApi.COUPONS.get(couponID);
        }
    }

    private static String s(JsonObject o, String k) {
        return MemberApi.str(o, k);
    }

    private static int given(String templateID) {
        int n = 0;
        for (MemberApi.MemberCoupon c : MemberApi.COUPONS.values()) {
            if (templateID.equals(TEMPLATE_OF.get(c.couponID))) {
                n++;
            }
        }
        return n;
    }

    /** member coupon id -> template id */
    static final Map<String, String> TEMPLATE_OF = new LinkedHashMap<String, String>();

    private static boolean expired(JsonObject t) {
        String end = s(t, "endDate");
        return !end.isEmpty() && end.compareTo(MemberApi.day(new Date())) < 0;
    }

    /** The status the app is shown: "1" in use, "2" stopped, "3" in use but past its end date (the app then offers a new end date). */
    private static String statusOf(JsonObject t) {
        return "1".equals(s(t, "status")) && expired(t) ? "3" : s(t, "status");
    }

    private static JsonObject templateRow(JsonObject t) {
        String id = s(t, "couponID");
        int sold = given(id);
        boolean limited = "0".equals(s(t, "isLimitGiveoutCount"));
        int limit = 0;
        try {
            limit = Integer.parseInt(s(t, "limitCount"));
        } catch (NumberFormatException ignored) {
            limit = 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("templateID", id);
        o.addProperty("couponID", id);
        o.addProperty("merchantID", s(t, "merchantID"));
        o.addProperty("couponName", s(t, "couponName"));
        o.addProperty("couponURL", s(t, "couponImage"));
        o.addProperty("couponOrigAmount", s(t, "couponOrigAmount"));
        o.addProperty("couponCurrAmount", s(t, "couponCurrAmount"));
        o.addProperty("alreadySoldCount", String.valueOf(sold));
        o.addProperty("remainCount", limited ? String.valueOf(Math.max(0, limit - sold)) : "");
        o.addProperty("couponStartDate", s(t, "startDate"));
        o.addProperty("couponEndDate", s(t, "endDate"));
        o.addProperty("isAlreadyExpire", expired(t) ? "1" : "0");
        o.addProperty("status", statusOf(t));
        o.addProperty("couponType", s(t, "couponType"));
        o.addProperty("isLimitGiveoutcount", s(t, "isLimitGiveoutCount"));
        o.addProperty("islimit", s(t, "isLimitGiveoutCount"));
        return o;
    }

    private static JsonObject voucherRow(JsonObject t) {
        String id = s(t, "couponID");
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("templateID", id);
        o.addProperty("couponTempleID", id);
        o.addProperty("merchantID", s(t, "merchantID"));
        o.addProperty("couponName", s(t, "couponName"));
        o.addProperty("Amount", s(t, "couponCurrAmount"));
        o.addProperty("origAmount", s(t, "couponOrigAmount"));
        o.addProperty("currAmount", s(t, "couponCurrAmount"));
        o.addProperty("startDate", s(t, "startDate"));
        o.addProperty("endDate", s(t, "endDate"));
        o.addProperty("couponCode", "C" + id);
        o.addProperty("couponType", s(t, "couponType"));
        o.addProperty("couponImage", s(t, "couponImage"));
        o.addProperty("couponContent", s(t, "couponContent"));
        o.addProperty("soldCount", String.valueOf(given(id)));
        o.addProperty("count", String.valueOf(given(id)));
        o.addProperty("isLimitGiveoutcount", s(t, "isLimitGiveoutCount"));
        o.addProperty("limitCount", s(t, "limitCount"));
        return o;
    }

    private static JsonObject fill(JsonObject t, StubRequest r) {
        for (String k : KEYS) {
            if (r.p.has(k)) {
                t.addProperty(k, r.s(k));
            } else if (!t.has(k)) {
                t.addProperty(k, "");
            }
        }
        StubRequest.Part image = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (image != null) {
            String path = "/CubeMPOSConsole/upload/coupon/" + s(t, "couponID") + ".png";
            MerchantServer.putFile(path, image.data);
            t.addProperty("couponImage", "https://mpos.merchant-console.example" + path);
        }
        return t;
    }

    private static List<JsonObject> templatesOf(String mer, String name) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject t : TEMPLATES.values()) {
            if (s(t, "merchantID").equals(mer) && (name == null || name.isEmpty() || s(t, "couponName").contains(name))) {
                rows.add(t);
            }
        }
        return rows;
    }

    static void install() {
        MerchantServer.Route add = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant m = MerchantServer.byId(r.s("merchantID"));
                if (m == null) {
                    return MerchantServer.reply("2", "商户不存在");
                }
                if (!"1".equals(m.merStatus)) {
                    return MerchantServer.reply("3", "商户未通过审核");
                }
                if (r.s("couponName").trim().isEmpty() || r.s("endDate").compareTo(r.s("startDate")) < 0) {
                    return MerchantServer.reply("4", "优惠券信息不完整");
                }
                JsonObject t;
                if (r.path.endsWith("updateMerchantCoupon.do")) {
                    t = TEMPLATES.get(r.s("couponID"));
                    if (t == null) {
                        return MerchantServer.reply("5", "优惠券不存在");
                    }
                } else {
                    t = new JsonObject();
                    t.addProperty("couponID", String.valueOf(SEQ.incrementAndGet()));
                    t.addProperty("status", "1");
                    t.addProperty("couponImage", "");
                    TEMPLATES.put(s(t, "couponID"), t);
                }
                fill(t, r);
                JsonObject o = MerchantServer.reply("1", "保存成功");
                o.addProperty("couponID", s(t, "couponID"));
                return o;
            }
        };
        MerchantServer.route("/merchant/coupon/addMerchantCoupon.do", add);
        MerchantServer.route("/CouponImageTemplateManager/CouponImageTemplateManager.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (Map.Entry<String, String> e : PICTURE_KINDS.entrySet()) {
                    JsonObject k = new JsonObject();
                    k.addProperty("id", e.getKey());
                    k.addProperty("kindName", e.getValue());
                    a.add(k);
                }
                if (a.size() == 0) {
                    return MerchantServer.reply("2", "暂无模板图片");
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("data", a);
                return o;
            }
        });
        MerchantServer.route("/CouponImageTemplateManager/getCouponTemplateImageByKind.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<String> urls = PICTURES.get(r.s("kind"));
                if (urls == null) {
                    return MerchantServer.reply("2", "暂无模板图片");
                }
                JsonArray a = new JsonArray();
                for (String u : urls) {
                    JsonObject i = new JsonObject();
                    i.addProperty("imageUrl", u);
                    a.add(i);
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("data", a);
                return o;
            }
        });
        MerchantServer.route("/merchant/coupon/updateMerchantCoupon.do", add);
        MerchantServer.route("/merchant/coupon/queryMerCouponDetails.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject t = TEMPLATES.get(r.s("couponID"));
                if (t == null) {
                    return MerchantServer.reply("2", "优惠券不存在");
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                JsonArray a = new JsonArray();
                JsonObject d = t.deepCopy();
                d.addProperty("status", statusOf(t));
                a.add(d);
                o.add("data", a);
                return o;
            }
        });
        MerchantServer.route("/merchant/coupon/forbiddenCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject t = TEMPLATES.get(r.s("couponID"));
                if (t == null) {
                    return MerchantServer.reply("2", "优惠券不存在");
                }
                t.addProperty("status", "2");
                return MerchantServer.reply("1", "已停用");
            }
        });
        MerchantServer.route("/merchant/coupon/deleteCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject t = TEMPLATES.get(r.s("couponID"));
                if (t == null) {
                    return MerchantServer.reply("2", "优惠券不存在");
                }
                if (given(r.s("couponID")) > 0) {
                    return MerchantServer.reply("3", "已发放的优惠券不能删除");
                }
                TEMPLATES.remove(r.s("couponID"));
                return MerchantServer.reply("1", "删除成功");
            }
        });
        MerchantServer.route("/merchant/coupon/updateEndDate.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject t = TEMPLATES.get(r.s("couponID"));
                if (t == null) {
                    return MerchantServer.reply("2", "优惠券不存在");
                }
                if (r.s("endDate").compareTo(s(t, "startDate")) < 0) {
                    return MerchantServer.reply("3", "结束日期不能早于开始日期");
                }
                t.addProperty("endDate", r.s("endDate"));
                return MerchantServer.reply("0", "修改成功");
            }
        });
        MerchantServer.route("/merchant/coupon/queryMerPublishCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : templatesOf(MemberApi.merchantOf(r), r.s("couponName"))) {
                    rows.add(templateRow(t));
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无优惠券");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "couponList", rows, r);
            }
        });
        MerchantServer.route("/merchant/coupon/queryCouponByGrade.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : templatesOf(MemberApi.merchantOf(r), r.s("couponName"))) {
                    // visiableGrade 0 lists the public (published, couponPublishType "1") coupons, 1 the saved ones
                    if (s(t, "couponPublishType").equals("0".equals(r.s("visiableGrade")) ? "1" : "0")) {
                        rows.add(templateRow(t));
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无优惠券");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "couponList", rows, r);
            }
        });
        MerchantServer.Route giveable = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                boolean after = r.path.endsWith("queryCouponIsAfterConsume.do");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : templatesOf(MemberApi.merchantOf(r), null)) {
                    if ("1".equals(s(t, "status")) && !expired(t)
                            && (after ? "0".equals(s(t, "isAfterConsume")) : "0".equals(s(t, "isMerselfGiveout")))) {
                        rows.add(voucherRow(t));
                    }
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        };
        MerchantServer.route("/merchant/coupon/queryMerSendCoupon.do", giveable);
        MerchantServer.route("/MemConsume/queryCouponIsAfterConsume.do", giveable);
        MerchantServer.route("/merchant/consumeManager/merAfterConsumeCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject t = TEMPLATES.get(r.s("couponTemplateID"));
                if (t == null || !"1".equals(s(t, "status")) || expired(t)) {
                    return MerchantServer.reply("2", "优惠券不可发放");
                }
                int count = Math.max(1, r.i("count", 1));
                List<String> members = new ArrayList<String>();
                for (JsonElement e : r.arr("memberList")) {
                    String id = e.isJsonObject() ? s(e.getAsJsonObject(), "memberID") : e.getAsString();
                    MemberApi.Member m = MemberApi.MEMBERS.get(id);
                    if (m == null || !m.merchantID.equals(s(t, "merchantID"))) {
                        return MerchantServer.reply("2", "会员不存在");
                    }
                    members.add(id);
                }
                if (members.isEmpty()) {
                    return MerchantServer.reply("2", "请选择会员");
                }
                if ("0".equals(s(t, "isLimitGiveoutCount"))) {
                    int limit;
                    try {
                        limit = Integer.parseInt(s(t, "limitCount"));
                    } catch (NumberFormatException e) {
                        limit = 0;
                    }
                    if (given(s(t, "couponID")) + members.size() * count > limit) {
                        return MerchantServer.reply("2", "优惠券剩余数量不足");
                    }
                }
                long amount = MemberApi.fen(s(t, "couponCurrAmount").isEmpty() ? "0" : s(t, "couponCurrAmount"));
                for (String id : members) {
                    for (int i = 0; i < count; i++) {
                        String cid = MemberApi.giveCoupon(id, s(t, "couponName"), amount, s(t, "endDate"));
                        TEMPLATE_OF.put(cid, s(t, "couponID"));
                    }
                }
                return MerchantServer.reply("1", "发放成功");
            }
        });
        MerchantServer.route("/merchant/merMemConsumer/queryWaitConsCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                String code = r.s("couponCode").trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (MemberApi.MemberCoupon c : MemberApi.COUPONS.values()) {
                    // a redeemed coupon no longer waits
                    if (c.used || !c.merchantID.equals(mer) || (!code.isEmpty() && !c.couponCode.equals(code))) {
                        continue;
                    }
                    JsonObject t = TEMPLATES.get(TEMPLATE_OF.get(c.couponID));
                    MemberApi.Member m = MemberApi.MEMBERS.get(c.memberID);
                    JsonObject o = new JsonObject();
                    o.addProperty("couponID", c.couponID);
                    o.addProperty("couponURL", t == null ? "" : s(t, "couponImage"));
                    o.addProperty("couponName", c.couponName);
                    o.addProperty("memPhone", m == null ? "" : m.phone);
                    o.addProperty("couponCode", c.couponCode);
                    o.addProperty("couponStartDate", c.startDate);
                    o.addProperty("couponEndDate", c.endDate);
                    o.addProperty("couponOrigAmount", t == null ? MemberApi.yuan(c.amount) : s(t, "couponOrigAmount"));
                    o.addProperty("couponCurrAmount", MemberApi.yuan(c.amount));
                    // "2": a coupon sold for money (isAmountBuy on) is paid at the counter before it is used
                    o.addProperty("couponStatus", t != null && "0".equals(s(t, "isAmountBuy")) ? "2" : "0");
                    o.addProperty("templateID", TEMPLATE_OF.containsKey(c.couponID) ? TEMPLATE_OF.get(c.couponID) : "");
                    o.addProperty("memberID", c.memberID);
                    o.addProperty("fetchType", "1");
                    rows.add(o);
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无优惠券");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        });
        MerchantServer.route("/merchant/merMemConsumer/singleConsumerCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MemberApi.MemberCoupon c = MemberApi.COUPONS.get(r.s("couponID"));
                if (c == null || c.used || c.endDate.compareTo(MemberApi.day(new Date())) < 0) {
                    return MerchantServer.reply("0", "优惠券不可用");
                }
                c.used = true;
                c.usedAt = new Date();
                return MerchantServer.reply("1", "核销成功");
            }
        });
        MerchantServer.route("/member/coupon1/myCouponListSingle.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MemberApi.MemberCoupon c = MemberApi.COUPONS.get(r.s("couponID"));
                JsonObject t = c == null ? TEMPLATES.get(r.s("couponID")) : TEMPLATES.get(TEMPLATE_OF.get(c.couponID));
                if (c == null && t == null) {
                    return MerchantServer.reply("2", "优惠券不存在");
                }
                String mer = c != null ? c.merchantID : s(t, "merchantID");
                MerchantServer.Merchant m = MerchantServer.byId(mer);
                JsonObject x = new JsonObject();
                x.addProperty("couponTitle", c != null ? c.couponName : s(t, "couponName"));
                x.addProperty("couponInfo", t == null ? "" : s(t, "couponContent"));
                x.addProperty("couponUseRule", t == null ? "" : s(t, "couponContent"));
                x.addProperty("couponImgUrl", t == null ? "" : s(t, "couponImage"));
                x.addProperty("codeNum", c == null ? "" : c.couponCode);
                x.addProperty("merchantName", m == null ? "" : m.merchantName);
                x.addProperty("merInfoDetal", "");
                x.addProperty("startTime", c != null ? c.startDate : s(t, "startDate"));
                x.addProperty("endTime", c != null ? c.endDate : s(t, "endDate"));
                x.addProperty("merchantID", mer);
                x.addProperty("landMark", "");
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("couponSingle", x);
                return o;
            }
        });
    }
}
