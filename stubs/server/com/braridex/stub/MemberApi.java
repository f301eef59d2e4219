// Stand-in for the merchant platform's member, goods, points and member-consumption endpoints (test side):
// members added can be found, listed and described; a consumption is recorded, uses the member's coupon,
// earns points by the merchant's point rules and shows in the consumption lists; points can be adjusted.
// Part of the replacement server MerchantServer (same data lock, same reply shapes).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds all members, consumptions, point-log rows, goods, coupons, points ratios and rule lists in
 * static collections that reset clears, and draws every id and trade code from one shared counter;
 * the public accessors read and change them under MerchantServer.lock(). A member consumption goes
 * through pointsFor, which applies the merchant's enabled rules, or one point per yuan until
 * queryPointRules.do first stores the default list. It then raises the member's points, appends a
 * Consumption and logs the change. merCallRefund.do marks a consumption refunded and subtracts its
 * points, and consumers() then leaves it out of the totals.
 */
public final class MemberApi {

    private MemberApi() {
    }

    /** A member of a merchant. */
    public static final class Member {
        public final String memID;
        public final String merchantID;
        public volatile String phone;
        public volatile String realName;
        public volatile String alias;
        public volatile String qq;
        public volatile String sex;
        /** "MM-dd" or "yyyy-MM-dd", "" when unknown. */
        public volatile String birthday = "";
        public volatile String level = "普通会员";
        public volatile String mark = "";
        public volatile String memo = "";
        public volatile int points;
        public volatile int hisPoints;
        public final Date joinDate = new Date();

        Member(String memID, String merchantID, String phone) {
            this.memID = memID;
            this.merchantID = merchantID;
            this.phone = phone;
        }
    }

    /** A consumption (member or not) recorded by the platform. */
    public static final class Consumption {
        public final String tradeCode;
        public final String merchantID;
        public final String memberID;   // "" for a non-member
        public final long amount;       // fen, before coupon
        public final long pay;          // fen, paid
        public final int points;
        public final String couponID;
        public final String empId;
        public final List<String> items;
        public final String payType;
        public final Date date = new Date();
        public volatile boolean refunded;

        Consumption(String tradeCode, String merchantID, String memberID, long amount, long pay, int points,
                    String couponID, String empId, List<String> items, String payType) {
            this.tradeCode = tradeCode;
            this.merchantID = merchantID;
            this.memberID = memberID;
            this.amount = amount;
            this.pay = pay;
            this.points = points;
            this.couponID = couponID;
            this.empId = empId;
            this.items = items;
            this.payType = payType;
        }
    }

    /** A goods item of a merchant. */
    public static final class Item {
        public final String itemId;
        public final String merId;
        public volatile String itemName;
        public volatile String itemPrice;
        public volatile String itemDesc;
        public volatile String whetherPointPurchase;
        public volatile String purchasePoints;
        public volatile boolean onShelf = true;

        Item(String itemId, String merId) {
            this.itemId = itemId;
            this.merId = merId;
        }
    }

    /** A coupon held by a member (given by the merchant); used by a consumption. */
    public static final class MemberCoupon {
        public final String couponID;
        public final String memberID;
        public final String merchantID;
        public final String couponName;
        public final String couponCode;
        public final long amount;    // fen, face value
        public final String startDate;
        public final String endDate;
        public final Date givenAt = new Date();
        public volatile boolean used;
        public volatile Date usedAt;

        MemberCoupon(String couponID, String memberID, String merchantID, String couponName, String couponCode,
                     long amount, String startDate, String endDate) {
            this.couponID = couponID;
            this.memberID = memberID;
            this.merchantID = merchantID;
            this.couponName = couponName;
            this.couponCode = couponCode;
            this.amount = amount;
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    static final Map<String, Member> MEMBERS = new LinkedHashMap<String, Member>();
    static final List<Consumption> CONSUMPTIONS = new ArrayList<Consumption>();
    static final List<String[]> POINT_LOG = new ArrayList<String[]>(); // memberID, date, pointAmount, type
    static final Map<String, Item> ITEMS = new LinkedHashMap<String, Item>();
    static final Map<String, MemberCoupon> COUPONS = new LinkedHashMap<String, MemberCoupon>();
    static final Map<String, int[]> POINT_PERCENT = new LinkedHashMap<String, int[]>(); // merchant -> points:money
    static final Map<String, JsonArray> POINT_RULES = new LinkedHashMap<String, JsonArray>();
    private static final AtomicInteger SEQ = new AtomicInteger(10000);

    static void reset() {
        MEMBERS.clear();
        CONSUMPTIONS.clear();
        POINT_LOG.clear();
        ITEMS.clear();
        COUPONS.clear();
        POINT_PERCENT.clear();
        POINT_RULES.clear();
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Hands in a member of a merchant (as if added earlier); returns its memID. */
    public static String addMember(String merchantID, String phone, String realName, String birthday, int points) {
        synchronized (MerchantServer.lock()) {
            Member m = new Member(String.valueOf(SEQ.incrementAndGet()), merchantID, phone);
            m.realName = realName;
            m.alias = realName;
            m.birthday = birthday == null ? "" : birthday;
            m.points = points;
            m.hisPoints = points;
            MEMBERS.put(m.memID, m);
            return m.memID;
        }
    }

    public static Member memberByPhone(String merchantID, String phone) {
        synchronized (MerchantServer.lock()) {
            for (Member m : MEMBERS.values()) {
                if (m.merchantID.equals(merchantID) && m.phone.equals(phone)) {
                    return m;
                }
            }
            return null;
        }
    }

    public static List<Consumption> consumptions() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<Consumption>(CONSUMPTIONS);
        }
    }

    /** Gives a member a coupon worth amountFen; returns its couponID. */
    public static String giveCoupon(String memberID, String couponName, long amountFen, String endDate) {
        synchronized (MerchantServer.lock()) {
            Member m = MEMBERS.get(memberID);
            if (m == null) {
                throw new IllegalArgumentException("no member " + memberID);
            }
            String id = String.valueOf(SEQ.incrementAndGet());
            String code = String.format("%012d", Long.parseLong(id) * 7919L);
            COUPONS.put(id, new MemberCoupon(id, memberID, m.merchantID, couponName, code, amountFen,
                    day(new Date()), endDate));
            return id;
        }
    }

    /** Hands in a member's consumption paid earlier (points by the merchant's rules); returns its tradeCode. */
    public static String addConsumption(String memberID, long payFen) {
        synchronized (MerchantServer.lock()) {
            Member m = MEMBERS.get(memberID);
            int pts = pointsFor(m, payFen);
            m.points += pts;
            m.hisPoints += pts;
            Consumption c = new Consumption(tradeCode(), m.merchantID, m.memID, payFen, payFen, pts, "", "",
                    new ArrayList<String>(), "0");
            CONSUMPTIONS.add(c);
            if (pts != 0) {
                pointLog(m.memID, pts, "消费");
            }
            return c.tradeCode;
        }
    }

    /** Hands in a goods item of a merchant (purchasePoints null: not for points); returns its itemId. */
    public static String addItem(String merchantID, String name, String priceYuan, String purchasePoints) {
        synchronized (MerchantServer.lock()) {
            Item it = new Item(String.valueOf(SEQ.incrementAndGet()), merchantID);
            it.itemName = name;
            it.itemPrice = priceYuan;
            it.itemDesc = "";
            it.whetherPointPurchase = purchasePoints == null ? "1" : "0";
            it.purchasePoints = purchasePoints == null ? "" : purchasePoints;
            ITEMS.put(it.itemId, it);
            return it.itemId;
        }
    }

    public static Member member(String memberID) {
        synchronized (MerchantServer.lock()) {
            return MEMBERS.get(memberID);
        }
    }

    public static Item item(String itemId) {
        synchronized (MerchantServer.lock()) {
            return ITEMS.get(itemId);
        }
    }

    /** The replies the merchant posted to the member's comment on a consumption. */
    public static List<String> replies(String tradeCode) {
        synchronized (MerchantServer.lock()) {
            List<String> out = new ArrayList<String>();
            JsonObject c = ExtraApi.COMMENTS.get(tradeCode);
            if (c != null) {
                for (JsonElement e : c.getAsJsonArray("reply")) {
                    out.add(str(e.getAsJsonObject(), "content"));
                }
            }
            return out;
        }
    }

    /** Whether the member's comment on the consumption is still on the platform. */
    public static boolean hasComment(String tradeCode) {
        synchronized (MerchantServer.lock()) {
            return ExtraApi.COMMENTS.containsKey(tradeCode);
        }
    }

    /** The merchant's points-to-cash ratio as "points:amount" (the platform's default until set). */
    public static String pointsCashPercent(String merchantID) {
        synchronized (MerchantServer.lock()) {
            int[] pc = POINT_PERCENT.get(merchantID);
            return pc == null ? "100:1" : pc[0] + ":" + pc[1];
        }
    }

    // ------------------------------------------------------------------ helpers

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    static String stamp(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }

    static String yuan(long fen) {
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    static long fen(String yuan) {
        if (yuan == null || yuan.trim().isEmpty()) {
            return 0;
        }
        return new BigDecimal(yuan.trim().replace("元", "")).movePointRight(2).longValue();
    }

    /** One page (0-based) of a list, with page, hasNextPage (and hasData / isHasNextPage) and count. */
    static JsonObject page(JsonObject o, String key, List<JsonObject> rows, StubRequest r) {
        int page = Math.max(0, r.i("page", 0));
        int per = r.i("rowsPerPage", r.i("rowsPage", r.i("pageSize", r.i("perPage", 10))));
        if (per <= 0) {
            per = 10;
        }
        JsonArray a = new JsonArray();
        for (int i = page * per; i < Math.min(rows.size(), (page + 1) * per); i++) {
            a.add(rows.get(i));
        }
        boolean next = (page + 1) * per < rows.size();
        o.add(key, a);
        o.addProperty("page", page);
        o.addProperty("hasNextPage", next);
        o.addProperty("isHasNextPage", next);
        o.addProperty("hasData", next);
        o.addProperty("count", String.valueOf(rows.size()));
        return o;
    }

    static String merchantOf(StubRequest r) {
        return r.any("merchantID", "merchantId", "merId", "Merchant_ID", "merchanId", "merchantid");
    }

    private static JsonObject row(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("memID", m.memID);
        o.addProperty("memberID", m.memID);
        o.addProperty("memId", m.memID);
        o.addProperty("merID", m.merchantID);
        o.addProperty("merchantID", m.merchantID);
        o.addProperty("userName", name(m));
        o.addProperty("realName", m.realName);
        o.addProperty("userAlias", m.alias);
        o.addProperty("cellPhone", m.phone);
        o.addProperty("point", String.valueOf(m.points));
        o.addProperty("tv_id", m.memID);
        o.addProperty("birthday", m.birthday);
        o.addProperty("joinDate", day(m.joinDate));
        return o;
    }

    private static String name(Member m) {
        if (m.realName != null && !m.realName.isEmpty()) {
            return m.realName;
        }
        return m.alias == null ? "" : m.alias;
    }

    private static List<Member> membersOf(String merchantID) {
        List<Member> out = new ArrayList<Member>();
        for (Member m : MEMBERS.values()) {
            if (m.merchantID.equals(merchantID)) {
                out.add(m);
            }
        }
        return out;
    }

    private static boolean matches(Member m, String code) {
        if (code == null || code.isEmpty()) {
            return true;
        }
        return m.phone.contains(code) || (m.realName != null && m.realName.contains(code))
                || (m.alias != null && m.alias.contains(code)) || m.memID.equals(code);
    }

    private static boolean sameDay(Date a, Date b) {
        return day(a).equals(day(b));
    }

    private static boolean birthdayOn(Member m, Date d) {
        String b = m.birthday;
        if (b == null || b.length() < 5) {
            return false;
        }
        return b.substring(b.length() - 5).equals(new SimpleDateFormat("MM-dd", Locale.US).format(d));
    }

    /** A member list endpoint: filter, then a page under "memberList" (status "1", noneStatus when empty). */
    private static JsonObject memberList(StubRequest r, String noneStatus, MemberFilter f) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Member m : membersOf(merchantOf(r))) {
            if (f.keep(m)) {
                rows.add(row(m));
            }
        }
        if (rows.isEmpty()) {
            return MerchantServer.reply(noneStatus, "暂无会员");
        }
        return page(MerchantServer.reply("1", "查询成功"), "memberList", rows, r);
    }

    interface MemberFilter {
        boolean keep(Member m);
    }

    /**
     * Points a member earns for a payment by the merchant's rules (as PointRulesActivity shows them): arithType "2"
     * gives point points per pointPara yuan, "1" gives point points on every pointPara-th consumption, "3"
     * multiplies by pointPara on the member's birthday. One point a yuan until the merchant opens the rules.
     */
    private static int pointsFor(Member m, long payFen) {
        JsonArray rules = POINT_RULES.get(m.merchantID);
        if (rules == null) {
            return (int) (payFen / 100);
        }
        int points = 0;
        int multiple = 1;
        for (JsonElement e : rules) {
            JsonObject rule = e.getAsJsonObject();
            if (!"1".equals(str(rule, "enabled"))) {
                continue;
            }
            String type = str(rule, "arithType");
            int point = intOf(str(rule, "point"));
            if ("2".equals(type)) {
                long para = fen(str(rule, "pointPara"));
                if (para > 0) {
                    points += (int) (payFen / para) * point;
                }
            } else if ("1".equals(type)) {
                int every = intOf(str(rule, "pointPara"));
                int count = 1;
                for (Consumption c : CONSUMPTIONS) {
                    if (c.memberID.equals(m.memID) && !c.refunded) {
                        count++;
                    }
                }
                if (every > 0 && count % every == 0) {
                    points += point;
                }
            } else if ("3".equals(type) && birthdayOn(m, new Date())) {
                multiple = Math.max(1, intOf(str(rule, "pointPara")));
            }
        }
        return points * multiple;
    }

    private static int intOf(String s) {
        try {
            return new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void pointLog(String memberID, int delta, String type) {
        POINT_LOG.add(new String[] {memberID, stamp(new Date()), (delta > 0 ? "+" : "") + delta, type});
    }

    private static JsonObject consumerRow(Member m, List<Consumption> list) {
        long sum = 0;
        int pts = 0;
        for (Consumption c : list) {
            sum += c.pay;
            pts += c.points;
        }
        JsonObject o = row(m);
        o.addProperty("payAmount", yuan(sum));
        o.addProperty("allconsume", yuan(sum));
        o.addProperty("pointSum", String.valueOf(pts));
        return o;
    }

    /** Members that consumed (within the day filter), each with their sums; status 1 / "2" none. */
    private static JsonObject consumers(StubRequest r, String code, ConsumeFilter f, String listKey) {
        String mer = merchantOf(r);
        Map<String, List<Consumption>> by = new LinkedHashMap<String, List<Consumption>>();
        long all = 0;
        int pts = 0;
        for (int i = CONSUMPTIONS.size() - 1; i >= 0; i--) {
            Consumption c = CONSUMPTIONS.get(i);
            Member m = MEMBERS.get(c.memberID);
            if (c.refunded || m == null || !c.merchantID.equals(mer) || !f.keep(c) || !matches(m, code)) {
                continue;
            }
            List<Consumption> l = by.get(c.memberID);
            if (l == null) {
                l = new ArrayList<Consumption>();
                by.put(c.memberID, l);
            }
            l.add(c);
            all += c.pay;
            pts += c.points;
        }
        if (by.isEmpty()) {
            return MerchantServer.reply(code == null ? "2" : "3", "暂无消费");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<Consumption>> e : by.entrySet()) {
            rows.add(consumerRow(MEMBERS.get(e.getKey()), e.getValue()));
        }
        JsonObject o = MerchantServer.reply("1", "查询成功");
        o.addProperty("allconsume", yuan(all));
        o.addProperty("memPointSum", String.valueOf(pts));
        page(o, listKey, rows, r);
        if (!"memberList".equals(listKey)) {
            o.add("memberList", o.get(listKey));
        }
        return o;
    }

    interface ConsumeFilter {
        boolean keep(Consumption c);
    }

    private static JsonObject itemRow(Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("itemId", it.itemId);
        o.addProperty("id", it.itemId);
        o.addProperty("itemName", it.itemName);
        o.addProperty("itemPrice", it.itemPrice);
        o.addProperty("itemDesc", it.itemDesc);
        o.addProperty("whetherPointPurchase", it.whetherPointPurchase);
        o.addProperty("purchasePoints", it.purchasePoints);
        return o;
    }

    private static List<String> itemIds(StubRequest r, String key) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : r.arr(key)) {
            if (e.isJsonObject()) {
                ids.add(str(e.getAsJsonObject(), "itemId"));
            } else if (e.isJsonPrimitive()) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ routes

    static void install() {
        MerchantServer.route("/merAddMem/merAddMem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = merchantOf(r);
                String phone = r.s("memPhone").trim();
                if (MerchantServer.byId(mer) == null) {
                    return MerchantServer.reply("3", "商户不存在");
                }
                if (!phone.matches("\\d{11}")) {
                    return MerchantServer.reply("4", "手机号格式不正确");
                }
                for (Member m : membersOf(mer)) {
                    if (m.phone.equals(phone)) {
                        return MerchantServer.reply("2", "该会员已存在");
                    }
                }
                Member m = new Member(String.valueOf(SEQ.incrementAndGet()), mer, phone);
                m.realName = r.s("realName");
                m.alias = r.s("userAlias");
                m.qq = r.s("qq");
                m.sex = r.s("sex");
                MEMBERS.put(m.memID, m);
                return MerchantServer.reply("1", "添加会员成功");
            }
        });
        MerchantServer.route("/merchant/membermanage/querymember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(final StubRequest r) {
                return memberList(r, "3", new MemberFilter() {
                    @Override
                    public boolean keep(Member m) {
                        return matches(m, r.s("code").trim());
                    }
                });
            }
        });
        MerchantServer.route("/merchant/membermanage/queryAllMember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return memberList(r, "3", new MemberFilter() {
                    @Override
                    public boolean keep(Member m) {
                        return true;
                    }
                });
            }
        });
        MerchantServer.route("/merchant/membermanage/queryTodayMember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                final Date now = new Date();
                return memberList(r, "3", new MemberFilter() {
                    @Override
                    public boolean keep(Member m) {
                        return sameDay(m.joinDate, now);
                    }
                });
            }
        });
        MerchantServer.route("/merchant/membermanage/queryRecentlyMember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                final long since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
                return memberList(r, "2", new MemberFilter() {
                    @Override
                    public boolean keep(Member m) {
                        if (m.joinDate.getTime() >= since) {
                            return true;
                        }
                        for (Consumption c : CONSUMPTIONS) {
                            if (c.memberID.equals(m.memID) && c.date.getTime() >= since) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });
        MerchantServer.route("/merchant/membermanage/queryBirthdayMember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                final Date now = new Date();
                return memberList(r, "3", new MemberFilter() {
                    @Override
                    public boolean keep(Member m) {
                        return birthdayOn(m, now);
                    }
                });
            }
        });
        MerchantServer.route("/merchant/membermanage/queryZeroPointMember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return memberList(r, "3", new MemberFilter() {
                    @Override
                    public boolean keep(Member m) {
                        return m.points == 0;
                    }
                });
            }
        });
        MerchantServer.route("/merchant/membermanage/querymemberinfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Member m = MEMBERS.get(r.any("memberID", "memId"));
                if (m == null || !m.merchantID.equals(merchantOf(r))) {
                    return MerchantServer.reply("2", "会员不存在");
                }
                int avail = 0;
                int all = 0;
                long amount = 0;
                for (MemberCoupon c : COUPONS.values()) {
                    if (c.memberID.equals(m.memID)) {
                        all++;
                        if (!c.used) {
                            avail++;
                            amount += c.amount;
                        }
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("alias", m.alias == null || m.alias.isEmpty() ? name(m) : m.alias);
                o.addProperty("phone", m.phone);
                o.addProperty("joinDate", day(m.joinDate));
                o.addProperty("totalPoint", String.valueOf(m.points));
                o.addProperty("hisTotalPoint", String.valueOf(m.hisPoints));
                o.addProperty("memLevel", m.level);
                o.addProperty("availableCouponNum", String.valueOf(avail));
                o.addProperty("couponCount", String.valueOf(avail));
                o.addProperty("couponAmount", yuan(amount));
                o.addProperty("allCouponNum", String.valueOf(all));
                o.addProperty("memMark", m.mark);
                o.addProperty("memMemo", m.memo);
                return o;
            }
        });
        MerchantServer.route("/merchant/membermanage/memberConsumeList.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String memberID = r.s("memberID");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = CONSUMPTIONS.size() - 1; i >= 0; i--) {
                    Consumption c = CONSUMPTIONS.get(i);
                    if (c.memberID.equals(memberID)) {
                        JsonObject o = new JsonObject();
                        MerchantServer.Merchant mer = MerchantServer.byId(c.merchantID);
                        o.addProperty("merchantName", mer == null ? "" : mer.merchantName);
                        o.addProperty("consumeID", c.tradeCode);
                        o.addProperty("tradeCode", c.tradeCode);
                        o.addProperty("payAmount", yuan(c.pay));
                        o.addProperty("tradeDate", stamp(c.date));
                        rows.add(o);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无消费记录");
                }
                return page(MerchantServer.reply("1", "查询成功"), "consumeList", rows, r);
            }
        });
        MerchantServer.route("/merchant/membermanage/memberPointList.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String memberID = r.s("memberID");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = POINT_LOG.size() - 1; i >= 0; i--) {
                    String[] p = POINT_LOG.get(i);
                    if (p[0].equals(memberID)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("date", p[1]);
                        o.addProperty("pointAmount", p[2]);
                        o.addProperty("type", p[3]);
                        rows.add(o);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无积分记录");
                }
                return page(MerchantServer.reply("1", "查询成功"), "pointList", rows, r);
            }
        });
        MerchantServer.route("/merAddMem/commentMem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Member m = MEMBERS.get(r.s("memId"));
                if (m == null || !m.merchantID.equals(r.s("merId"))) {
                    return MerchantServer.reply("1", "会员不存在");
                }
                m.mark = r.s("memMark");
                m.memo = r.s("memMemo");
                return MerchantServer.reply("0", "保存成功");
            }
        });
        // phone change of a member: a code to the new phone (3DES like the log-in name), then the change
        MerchantServer.route("/migrateMpos/getCaptchaDES.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String phone = MerchantServer.readLoginName(r.s("phone"));
                if (phone == null) {
                    return MerchantServer.reply("3", "手机号无法识别");
                }
                for (Member m : MEMBERS.values()) {
                    if (m.phone.equals(phone)) {
                        return MerchantServer.reply("2", "该手机号已被使用");
                    }
                }
                MerchantServer.sendCode("phone", phone, r.s("sendType"));
                return MerchantServer.reply("1", "验证码已发送");
            }
        });
        MerchantServer.route("/merManagerMem/updateMemPhone.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Member m = MEMBERS.get(r.s("memId"));
                String cur = r.s("curPhone").trim();
                if (m == null || !m.phone.equals(r.s("oriPhone").trim())) {
                    return MerchantServer.reply("1", "会员不存在");
                }
                if (!MerchantServer.takeCode("phone", cur, r.s("verCode"))) {
                    return MerchantServer.reply("2", "验证码错误");
                }
                m.phone = cur;
                return MerchantServer.reply("0", "修改成功");
            }
        });
        MerchantServer.route("/MerMemStatement/queryMemBirthday.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String from = StubRequest.day(r.s("startTime"));
                String to = StubRequest.day(r.s("endTime"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (Member m : membersOf(merchantOf(r))) {
                    if (m.birthday.length() < 5) {
                        continue;
                    }
                    String birthday = StubRequest.day(m.birthday);
                    String md = birthday.substring(birthday.length() - 5);
                    if (inRange(md, from, to)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("birthday", m.birthday);
                        o.addProperty("cellNumber", m.phone);
                        o.addProperty("realName", m.realName);
                        o.addProperty("userAlias", m.alias);
                        rows.add(o);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("1", "暂无数据");
                }
                JsonObject o = page(MerchantServer.reply("0", "查询成功"), "birthdayResult", rows, r);
                JsonObject body = new JsonObject();
                body.add("birthdayResult", o.remove("birthdayResult"));
                o.add("body", body);
                return o;
            }
        });

        // ---------------------------------------------------------- member consumption
        MerchantServer.route("/MemConsume/queryMemCoupon.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Member m = MEMBERS.get(r.s("memberID"));
                if (m == null || !m.merchantID.equals(merchantOf(r))) {
                    return MerchantServer.reply("2", "会员不存在");
                }
                long sum = 0;
                for (Consumption c : CONSUMPTIONS) {
                    if (c.memberID.equals(m.memID) && !c.refunded) {
                        sum += c.pay;
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("alias", m.alias == null || m.alias.isEmpty() ? name(m) : m.alias);
                o.addProperty("historyPoint", String.valueOf(m.hisPoints));
                o.addProperty("date", day(m.joinDate));
                o.addProperty("level", m.level);
                o.addProperty("cellphone", m.phone);
                o.addProperty("summoney", yuan(sum));
                o.addProperty("payment", yuan(ValueCardApi.balanceOf(m.memID)));
                o.addProperty("point", String.valueOf(m.points));
                int[] pc = POINT_PERCENT.get(m.merchantID);
                o.addProperty("pointAmountPercent", pc == null ? "100:1" : pc[0] + ":" + pc[1]);
                JsonArray list = new JsonArray();
                for (MemberCoupon c : COUPONS.values()) {
                    if (c.memberID.equals(m.memID) && !c.used) {
                        JsonObject v = new JsonObject();
                        v.addProperty("couponID", c.couponID);
                        v.addProperty("couponName", c.couponName);
                        v.addProperty("amount", yuan(c.amount));
                        v.addProperty("currAmount", yuan(c.amount));
                        v.addProperty("startDate", c.startDate);
                        v.addProperty("endDate", c.endDate);
                        v.addProperty("couponCode", c.couponCode);
                        list.add(v);
                    }
                }
                o.add("couponList", list);
                return o;
            }
        });
        MerchantServer.route("/merchant/consumeManager/merConsumeMem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = merchantOf(r);
                Member m = MEMBERS.get(r.s("memberID"));
                if (m == null || !m.merchantID.equals(mer)) {
                    return MerchantServer.reply("2", "会员不存在");
                }
                long pay = fen(r.s("money"));
                long amount = pay;
                String couponID = r.s("couponID");
                MemberCoupon coupon = null;
                if (!couponID.isEmpty() && !"null".equals(couponID) && !"[]".equals(couponID)) {
                    coupon = COUPONS.get(couponID.replace("[", "").replace("]", "").replace("\"", "").split(",")[0]);
                    if (coupon == null || coupon.used || !coupon.memberID.equals(m.memID)) {
                        return MerchantServer.reply("3", "优惠券不可用");
                    }
                    amount = pay + coupon.amount;
                }
                if (pay < 0) {
                    return MerchantServer.reply("4", "金额不正确");
                }
                if (coupon != null) {
                    coupon.used = true;
                    coupon.usedAt = new Date();
                }
                int pts = pointsFor(m, pay);
                m.points += pts;
                m.hisPoints += pts;
                Consumption c = new Consumption(tradeCode(), mer, m.memID, amount, pay, pts, couponID,
                        r.s("empId"), itemIds(r, "itemList"), r.s("payType"));
                CONSUMPTIONS.add(c);
                if (pts != 0) {
                    pointLog(m.memID, pts, "消费");
                }
                JsonObject o = MerchantServer.reply("1", "消费成功");
                o.addProperty("tradeCode", c.tradeCode);
                return o;
            }
        });
        // a card sale voided: the member consumption it carried is taken back
        MerchantServer.route("/refundManager/merCallRefund.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                for (Consumption c : CONSUMPTIONS) {
                    if (c.tradeCode.equals(r.s("transCode")) && c.memberID.equals(r.s("memberID")) && !c.refunded) {
                        c.refunded = true;
                        Member m = MEMBERS.get(c.memberID);
                        if (m != null && c.points != 0) {
                            m.points -= c.points;
                            pointLog(m.memID, -c.points, "退款");
                        }
                        return MerchantServer.reply("1", "退款成功");
                    }
                }
                return MerchantServer.reply("2", "原交易不存在");
            }
        });
        MerchantServer.route("/MemberConsume/querymember.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return consumers(r, r.s("code").trim(), new ConsumeFilter() {
                    @Override
                    public boolean keep(Consumption c) {
                        return true;
                    }
                }, "memberList");
            }
        });
        MerchantServer.route("/MemberConsume/queryRecentlyConsume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                final long since = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
                return consumers(r, null, new ConsumeFilter() {
                    @Override
                    public boolean keep(Consumption c) {
                        return c.date.getTime() >= since;
                    }
                }, "couponList");
            }
        });
        MerchantServer.route("/MemberConsume/queryTodayConsume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                final Date now = new Date();
                return consumers(r, null, new ConsumeFilter() {
                    @Override
                    public boolean keep(Consumption c) {
                        return sameDay(c.date, now);
                    }
                }, "couponList");
            }
        });
        MerchantServer.route("/MemberConsume/querySumConsume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return consumers(r, null, new ConsumeFilter() {
                    @Override
                    public boolean keep(Consumption c) {
                        return true;
                    }
                }, "memberList");
            }
        });
        MerchantServer.route("/myConsumer/queryConsumerDetails.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                for (Consumption c : CONSUMPTIONS) {
                    if (c.tradeCode.equals(r.s("transCode"))) {
                        Member m = MEMBERS.get(c.memberID);
                        JsonObject o = MerchantServer.reply("1", "查询成功");
                        JsonArray ma = new JsonArray();
                        JsonObject mo = new JsonObject();
                        mo.addProperty("realName", m == null ? "" : name(m));
                        mo.addProperty("cellPhone", m == null ? "" : m.phone);
                        ma.add(mo);
                        JsonArray ta = new JsonArray();
                        JsonObject to = new JsonObject();
                        to.addProperty("transDate", stamp(c.date));
                        to.addProperty("transAmt", yuan(c.pay));
                        ta.add(to);
                        JsonArray ca = new JsonArray();
                        MemberCoupon coupon = COUPONS.get(c.couponID);
                        if (coupon != null) {
                            JsonObject co = new JsonObject();
                            co.addProperty("couponName", coupon.couponName);
                            co.addProperty("couponAmt", yuan(coupon.amount));
                            co.addProperty("couponCode", coupon.couponCode);
                            ca.add(co);
                        }
                        o.add("memberArray", ma);
                        o.add("transArray", ta);
                        o.add("couponArray", ca);
                        return o;
                    }
                }
                return MerchantServer.reply("2", "交易不存在");
            }
        });

        // ---------------------------------------------------------- points
        MerchantServer.route("/ManagePoints/adjustPoint.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Member m = MEMBERS.get(r.s("Member_ID"));
                if (m == null || !m.merchantID.equals(r.s("Merchant_ID"))) {
                    return MerchantServer.reply("2", "会员不存在");
                }
                int p = r.i("Point", -1);
                if (p <= 0) {
                    return MerchantServer.reply("3", "积分不正确");
                }
                if ("1".equals(r.s("Type"))) {
                    if (m.points < p) {
                        return MerchantServer.reply("4", "积分不足");
                    }
                    m.points -= p;
                    pointLog(m.memID, -p, r.s("Desc").isEmpty() ? "扣减积分" : r.s("Desc"));
                } else if ("3".equals(r.s("Type"))) {
                    m.points += p;
                    m.hisPoints += p;
                    pointLog(m.memID, p, r.s("Desc").isEmpty() ? "增加积分" : r.s("Desc"));
                } else {
                    return MerchantServer.reply("5", "类型不正确");
                }
                return MerchantServer.reply("1", "操作成功");
            }
        });
        MerchantServer.route("/MerchantPointsCashPercent/queryPointsCashPercent.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                int[] pc = POINT_PERCENT.get(merchantOf(r));
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("point", pc == null ? "100" : String.valueOf(pc[0]));
                o.addProperty("amount", pc == null ? "1" : String.valueOf(pc[1]));
                return o;
            }
        });
        MerchantServer.route("/MerchantPointsCashPercent/setPointsCashPercent.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                int p = r.i("Points", 0);
                int a = r.i("Amount", 0);
                if (p <= 0 || a <= 0) {
                    return MerchantServer.reply("2", "比例不正确");
                }
                POINT_PERCENT.put(merchantOf(r), new int[] {p, a});
                return MerchantServer.reply("1", "设置成功");
            }
        });
        MerchantServer.route("/pointRules/queryPointRules.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = merchantOf(r);
                JsonArray rules = POINT_RULES.get(mer);
                if (rules == null) {
                    rules = defaultRules(mer);
                    POINT_RULES.put(mer, rules);
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("ruleList", rules.deepCopy());
                return o;
            }
        });
        MerchantServer.route("/pointRules/updatePointRules.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                int n = 0;
                for (JsonElement e : r.arr("dateUpdate")) {
                    JsonObject u = e.getAsJsonObject();
                    for (JsonArray rules : POINT_RULES.values()) {
                        for (JsonElement re : rules) {
                            JsonObject rule = re.getAsJsonObject();
                            if (str(rule, "id").equals(str(u, "id"))) {
                                for (String k : new String[] {"pointPara", "point", "enabled"}) {
                                    if (u.has(k)) {
                                        rule.addProperty(k, str(u, k));
                                    }
                                }
                                n++;
                            }
                        }
                    }
                }
                return n == 0 ? MerchantServer.reply("2", "规则不存在") : MerchantServer.reply("1", "保存成功");
            }
        });

        // ---------------------------------------------------------- goods and non-member consumption
        MerchantServer.route("/mer/item/addItem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = merchantOf(r);
                if (r.s("itemName").trim().isEmpty() || MerchantServer.byId(mer) == null) {
                    return MerchantServer.reply("2", "商品信息不完整");
                }
                try {
                    fen(r.s("itemPrice"));
                } catch (NumberFormatException e) {
                    return MerchantServer.reply("2", "价格不正确");
                }
                Item it = new Item(String.valueOf(SEQ.incrementAndGet()), mer);
                it.itemName = r.s("itemName").trim();
                it.itemPrice = r.s("itemPrice");
                it.itemDesc = r.s("itemDesc");
                it.whetherPointPurchase = r.s("whetherPointPurchase").isEmpty() ? "1" : r.s("whetherPointPurchase");
                it.purchasePoints = r.s("purchasePoints");
                ITEMS.put(it.itemId, it);
                // the newer screen reads "0", the legacy one (merName sent) "1"
                return MerchantServer.reply(r.p.has("merName") ? "1" : "0", "添加成功");
            }
        });
        MerchantServer.route("/mer/item/getGoodsInfByMer.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = merchantOf(r);
                String name = r.s("itemName");
                String type = r.s("type");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (Item it : ITEMS.values()) {
                    if (it.merId.equals(mer) && it.onShelf && (name.isEmpty() || it.itemName.contains(name))
                            // type "1": the points-exchange goods (积分兑换 tab); "2": all goods (展示管理)
                            && (!"1".equals(type) || "0".equals(it.whetherPointPurchase))) {
                        rows.add(itemRow(it));
                    }
                }
                if (rows.isEmpty() && "1".equals(type)) {
                    return MerchantServer.reply("1", "暂无商品");
                }
                JsonObject o = page(MerchantServer.reply("0", "查询成功"), "data", rows, r);
                o.addProperty("count", rows.size());
                return o;
            }
        });
        MerchantServer.route("/mer/item/modifyGoods.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Item it = ITEMS.get(r.s("itemId"));
                if (it == null) {
                    return MerchantServer.reply("1", "商品不存在");
                }
                it.itemPrice = r.s("itemPrice");
                it.itemDesc = r.s("itemDesc");
                it.whetherPointPurchase = r.s("whetherPointPurchase");
                it.purchasePoints = r.s("purchasePoints");
                return MerchantServer.reply("0", "修改成功");
            }
        });
        MerchantServer.route("/mer/item/shelfGoods.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Item it = ITEMS.get(r.s("itemId"));
                if (it == null || !it.merId.equals(merchantOf(r))) {
                    return MerchantServer.reply("1", "商品不存在");
                }
                it.onShelf = false;
                return MerchantServer.reply("0", "下架成功");
            }
        });
        MerchantServer.route("/MemberConsume/queryItem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (Item it : ITEMS.values()) {
                    if (it.merId.equals(merchantOf(r)) && it.onShelf) {
                        a.add(itemRow(it));
                    }
                }
                JsonObject o = MerchantServer.reply("1", a.size() == 0 ? "暂无商品" : "查询成功");
                o.add("data", a);
                return o;
            }
        });
        MerchantServer.route("/MemberConsume/nonMemberConsume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = merchantOf(r);
                long amount;
                try {
                    amount = fen(r.s("amount"));
                } catch (NumberFormatException e) {
                    return MerchantServer.reply("1", "金额不正确");
                }
                if (amount <= 0 || MerchantServer.byId(mer) == null) {
                    return MerchantServer.reply("1", "消费失败");
                }
                CONSUMPTIONS.add(new Consumption(tradeCode(), mer, "", amount, amount, 0, "", r.s("empId"),
                        itemIds(r, "itemList"), "0"));
                return MerchantServer.reply("0", "消费成功");
            }
        });
        MerchantServer.route("/MemberConsume/queryNonMemberLog.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = CONSUMPTIONS.size() - 1; i >= 0; i--) {
                    Consumption c = CONSUMPTIONS.get(i);
                    if (c.memberID.isEmpty() && c.merchantID.equals(merchantOf(r))) {
                        JsonObject o = new JsonObject();
                        StringBuilder names = new StringBuilder();
                        for (String id : c.items) {
                            Item it = ITEMS.get(id);
                            if (it != null) {
                                names.append(names.length() == 0 ? "" : ",").append(it.itemName);
                            }
                        }
                        o.addProperty("name", names.length() == 0 ? "非会员消费" : names.toString());
                        o.addProperty("date", stamp(c.date));
                        o.addProperty("amount", yuan(c.pay));
                        rows.add(o);
                    }
                }
                return page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        });
    }

    private static JsonArray defaultRules(String mer) {
        JsonArray a = new JsonArray();
        String[][] rules = {{"1", "消费次数送积分", "1", "0", "0"}, {"2", "消费金额送积分", "1.00", "1", "1"},
            {"3", "生日多倍积分", "2", "1", "0"}};
        for (String[] x : rules) {
            JsonObject o = new JsonObject();
            o.addProperty("id", mer + "-" + x[0]);
            o.addProperty("arithType", x[0]);
            o.addProperty("ruleName", x[1]);
            o.addProperty("pointPara", x[2]);
            o.addProperty("point", x[3]);
            o.addProperty("enabled", x[4]);
            o.addProperty("merId", mer);
            a.add(o);
        }
        return a;
    }

    private static boolean inRange(String md, String from, String to) {
        String f = from.length() >= 5 ? from.substring(from.length() - 5) : "01-01";
        String t = to.length() >= 5 ? to.substring(to.length() - 5) : "12-31";
        if (f.compareTo(t) <= 0) {
            return md.compareTo(f) >= 0 && md.compareTo(t) <= 0;
        }
        return md.compareTo(f) >= 0 || md.compareTo(t) <= 0;
    }

    private static String tradeCode() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime())
                + SEQ.incrementAndGet();
    }
}
