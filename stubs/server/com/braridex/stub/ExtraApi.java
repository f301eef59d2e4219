// Stand-in for the merchant platform's remaining endpoints (test side): member comments and replies, push
// messages to members, goods exchanged for points, value-card items, physical card orders, the value-card
// report server (/CubeVCReport), dishes and ordering rules, and the 惠买单 (hui) side: merchant flag, hui
// balance cards, member orders and refunds, notify switch, recharge and cashback reports.
// What members do in their own app (comment, place hui orders) is handed in by the test.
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

public final class ExtraApi {

    private ExtraApi() {
    }

    static final Map<String, JsonObject> COMMENTS = new LinkedHashMap<String, JsonObject>(); // tradeCode -> comment
    static final List<JsonObject> PUSHES = new ArrayList<JsonObject>();
    static final List<JsonObject> EXCHANGES = new ArrayList<JsonObject>();
    static final List<JsonObject> VC_ITEMS = new ArrayList<JsonObject>();
    static final List<JsonObject> CARD_ORDERS = new ArrayList<JsonObject>();
    static final Map<String, JsonObject> CATEGORIES = new LinkedHashMap<String, JsonObject>();
    static final Map<String, JsonObject> DISHES = new LinkedHashMap<String, JsonObject>();
    static final Map<String, JsonObject> ORDER_RULES = new LinkedHashMap<String, JsonObject>();
    static final Map<String, Boolean> HUI_MERCHANTS = new LinkedHashMap<String, Boolean>();
    static final Map<String, JsonObject> HUI_CARDS = new LinkedHashMap<String, JsonObject>(); // merId -> {cardNo, amount}
    static final List<JsonObject> HUI_RECHARGES = new ArrayList<JsonObject>();
    static final Map<String, JsonObject> HUI_ORDERS = new LinkedHashMap<String, JsonObject>();
    static final Map<String, String> HUI_NOTIFY = new LinkedHashMap<String, String>();
    private static final AtomicInteger SEQ = new AtomicInteger(30000);

    static void reset() {
        COMMENTS.clear();
        PUSHES.clear();
        EXCHANGES.clear();
        VC_ITEMS.clear();
        CARD_ORDERS.clear();
        CATEGORIES.clear();
        DISHES.clear();
        ORDER_RULES.clear();
        HUI_MERCHANTS.clear();
        HUI_CARDS.clear();
        HUI_RECHARGES.clear();
        HUI_ORDERS.clear();
        HUI_NOTIFY.clear();
    }

    private static String s(JsonObject o, String k) {
        return MemberApi.str(o, k);
    }

    // ------------------------------------------------------------------ accessors for tests

    /** A member's comment on one of their consumptions (as the member's app posts it). */
    public static void addComment(String merchantID, String tradeCode, String memberName, String content) {
        synchronized (MerchantServer.lock()) {
            JsonObject c = new JsonObject();
            c.addProperty("merId", merchantID);
            c.addProperty("tradeCode", tradeCode);
            c.addProperty("name", memberName);
            c.addProperty("photo", "");
            c.addProperty("content", content);
            c.addProperty("conmentDate", MemberApi.stamp(new Date()));
            c.add("reply", new JsonArray());
            COMMENTS.put(tradeCode, c);
        }
    }

    public static List<JsonObject> pushes() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<JsonObject>(PUSHES);
        }
    }

    /** A member's points exchange done earlier (as at the counter); the points are taken off the member. */
    public static void addExchange(String memberID, String itemName, String points) {
        synchronized (MerchantServer.lock()) {
            MemberApi.Member m = MemberApi.MEMBERS.get(memberID);
            m.points -= Integer.parseInt(points);
            JsonObject x = new JsonObject();
            x.addProperty("merId", m.merchantID);
            x.addProperty("memId", m.memID);
            x.addProperty("itemId", "");
            x.addProperty("itemName", itemName);
            x.addProperty("purchasePoints", points);
            x.addProperty("transDate", MemberApi.stamp(new Date()));
            x.addProperty("userName", m.realName);
            x.addProperty("userAlias", m.alias == null || m.alias.isEmpty() ? m.realName : m.alias);
            x.addProperty("surplusPoint", String.valueOf(m.points));
            EXCHANGES.add(x);
        }
    }

    /** A merchant's goods on the shelf, as "name|price|whetherPointPurchase|purchasePoints|desc". */
    public static List<String> goods(String merchantID) {
        synchronized (MerchantServer.lock()) {
            List<String> out = new ArrayList<String>();
            for (MemberApi.Item it : MemberApi.ITEMS.values()) {
                if (it.merId.equals(merchantID) && it.onShelf) {
                    out.add(it.itemName + "|" + it.itemPrice + "|" + it.whetherPointPurchase + "|" + it.purchasePoints
                            + "|" + it.itemDesc);
                }
            }
            return out;
        }
    }

    /** A merchant's dish categories (names). */
    public static List<String> dishCategories(String merchantID) {
        synchronized (MerchantServer.lock()) {
            List<String> out = new ArrayList<String>();
            for (JsonObject c : CATEGORIES.values()) {
                if (s(c, "merId").equals(merchantID)) {
                    out.add(s(c, "dishClass"));
                }
            }
            return out;
        }
    }

    /** Hands in a dish category (as made earlier); returns its id. */
    public static String addDishCategory(String merchantID, String name) {
        synchronized (MerchantServer.lock()) {
            JsonObject c = new JsonObject();
            String id = String.valueOf(SEQ.incrementAndGet());
            c.addProperty("id", id);
            c.addProperty("dishClass", name);
            c.addProperty("merId", merchantID);
            CATEGORIES.put(id, c);
            return id;
        }
    }

    /** A merchant's dishes, each as the server holds it (dishName, presentPrice, inventory, isDiscount, dishClass). */
    public static List<JsonObject> dishes(String merchantID) {
        synchronized (MerchantServer.lock()) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject d : DISHES.values()) {
                if (s(d, "merId").equals(merchantID)) {
                    out.add(d.deepCopy());
                }
            }
            return out;
        }
    }

    /** A merchant's ordering rules as last saved, or null. */
    public static JsonObject orderRule(String merchantID) {
        synchronized (MerchantServer.lock()) {
            JsonObject o = ORDER_RULES.get(merchantID);
            return o == null ? null : o.deepCopy();
        }
    }

    public static List<JsonObject> vcItems() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<JsonObject>(VC_ITEMS);
        }
    }

    public static List<JsonObject> cardOrders() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<JsonObject>(CARD_ORDERS);
        }
    }

    /** Makes a merchant a hui merchant with a hui balance card (amount in yuan text). */
    public static void setHuiMerchant(String merchantID, String cardNo, String amount) {
        synchronized (MerchantServer.lock()) {
            HUI_MERCHANTS.put(merchantID, Boolean.TRUE);
            JsonObject c = new JsonObject();
            c.addProperty("cardNo", cardNo);
            c.addProperty("amount", amount);
            HUI_CARDS.put(merchantID, c);
        }
    }

    /**
     * A hui order a member placed (fields as MemberHuiorderFragment lists them); hyb=true for HYB members.
     * Dishes, if any, are {name, count, unit price} lines: such an order is a food order whose menu the
     * order detail screen shows. The order number is 20 digits (time + sequence; the lists pick out its last 4).
     */
    public static String addHuiOrder(String merchantID, boolean hyb, String memCellphone, String transAmount,
                                     String payAmount, String[]... dishes) {
        synchronized (MerchantServer.lock()) {
            String no = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(new Date())
                    + String.format(java.util.Locale.US, "%06d", SEQ.incrementAndGet());
            JsonObject o = new JsonObject();
            o.addProperty("merchantId", merchantID);
            o.addProperty("hyb", hyb);
            o.addProperty("orderNo", no);
            o.addProperty("transDate", MemberApi.stamp(new Date()));
            o.addProperty("transAmount", transAmount);
            o.addProperty("payAmount", payAmount);
            o.addProperty("paidAmount", payAmount);
            o.addProperty("payableAmount", transAmount);
            o.addProperty("discount", "");
            o.addProperty("notDiscountAmount", "0");
            o.addProperty("huiBalance", "");
            o.addProperty("memCellphone", memCellphone);
            o.addProperty("status", "已付款");
            JsonArray lines = new JsonArray();
            for (String[] d : dishes) {
                JsonObject line = new JsonObject();
                line.addProperty("dishName", d[0]);
                line.addProperty("dishNum", d[1]);
                line.addProperty("unitPrice", d[2]);
                line.addProperty("dishPrice", MemberApi.yuan(MemberApi.fen(d[2]) * Long.parseLong(d[1])));
                lines.add(line);
            }
            o.addProperty("isFoodOrder", dishes.length > 0 ? "0" : "1"); // the app shows the menu for "0"
            o.add("orderDetail", lines);
            o.addProperty("tableNo", "");
            o.addProperty("takeNo", "");
            o.addProperty("printed", "0");
            HUI_ORDERS.put(no, o);
            return no;
        }
    }

    public static JsonObject huiOrder(String orderNo) {
        synchronized (MerchantServer.lock()) {
            JsonObject o = HUI_ORDERS.get(orderNo);
            return o == null ? null : o.deepCopy();
        }
    }

    /**
     * The amount cards' recharges (type 1) or consumptions (type 0) of a merchant from one day to another (as the
     * app writes them; "0" or blank: no bound), summed (in fen) by day or by hour of the day.
     */
    private static Map<String, Long> vcAmounts(StubRequest r, String from, String to, boolean byHour) {
        String type = "0".equals(r.s("type")) ? "消费" : "充值";
        boolean all = from.isEmpty() || "0".equals(from);
        boolean open = to.isEmpty() || "0".equals(to);
        from = StubRequest.day(from);
        to = StubRequest.day(to);
        Map<String, Long> sums = new java.util.TreeMap<String, Long>();
        for (JsonObject t : ValueCardApi.TRANS) {
            String day = s(t, "transDate").substring(0, 10);
            if (s(t, "merchantID").equals(r.s("merId")) && type.equals(s(t, "transType")) && "1".equals(s(t, "cardType"))
                    && (all || day.compareTo(from) >= 0) && (open || day.compareTo(to) <= 0)) {
                String key = byHour ? s(t, "transDate").substring(11, 13) + "时" : day;
                Long v = sums.get(key);
                sums.put(key, (v == null ? 0 : v) + MemberApi.fen(s(t, "amount")));
            }
        }
        return sums;
    }

    /** A report chart's reply: date[] (the keys in order) and amount[]. */
    private static JsonObject chart(Map<String, Long> sums) {
        if (sums.isEmpty()) {
            return MerchantServer.reply("2", "暂无数据");
        }
        JsonArray dates = new JsonArray();
        JsonArray amounts = new JsonArray();
        for (Map.Entry<String, Long> e : sums.entrySet()) {
            dates.add(e.getKey());
            amounts.add(MemberApi.yuan(e.getValue()));
        }
        JsonObject o = MerchantServer.reply("1", "查询成功");
        o.add("date", dates);
        o.add("amount", amounts);
        return o;
    }

    // ------------------------------------------------------------------ routes

    static void install() {
        // ---------------------------------------------------------- comments
        MerchantServer.route("/merchant/membercomment/queryTodayAndAllCommentCount.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                String today = MemberApi.day(new Date());
                int all = 0;
                int t = 0;
                for (JsonObject c : COMMENTS.values()) {
                    if (s(c, "merId").equals(mer)) {
                        all++;
                        if (s(c, "conmentDate").startsWith(today)) {
                            t++;
                        }
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("todayMemberCommont", String.valueOf(t));
                o.addProperty("allMemberCommont", String.valueOf(all));
                return o;
            }
        });
        MerchantServer.route("/merchant/membercomment/queryComment.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject c : COMMENTS.values()) {
                    if (s(c, "merId").equals(MemberApi.merchantOf(r))) {
                        rows.add(0, c);
                    }
                }
                if (rows.isEmpty()) {
                    JsonObject none = MerchantServer.reply("2", "暂无评论");
                    none.add("comments", new JsonArray());
                    return none;
                }
                JsonObject o = MemberApi.page(MerchantServer.reply("1", "查询成功"), "comments", rows, r);
                o.add("nextPage", o.get("hasNextPage"));
                return o;
            }
        });
        MerchantServer.route("/merchant/membercomment/addReply.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject c = COMMENTS.get(r.s("tradeCode"));
                if (c == null || r.s("contentsReply").trim().isEmpty()) {
                    return MerchantServer.reply("2", "回复失败");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("replyId", String.valueOf(SEQ.incrementAndGet()));
                reply.addProperty("name", r.s("userAlias"));
                reply.addProperty("photo", "");
                reply.addProperty("content", r.s("contentsReply").trim());
                c.getAsJsonArray("reply").add(reply);
                return MerchantServer.reply("1", "回复成功");
            }
        });
        MerchantServer.route("/merchant/membercomment/deleteReply.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                for (JsonObject c : COMMENTS.values()) {
                    JsonArray replies = c.getAsJsonArray("reply");
                    for (int i = 0; i < replies.size(); i++) {
                        if (s(replies.get(i).getAsJsonObject(), "replyId").equals(r.s("replyId"))) {
                            replies.remove(i);
                            return MerchantServer.reply("1", "删除成功");
                        }
                    }
                }
                return MerchantServer.reply("2", "回复不存在");
            }
        });
        MerchantServer.route("/merchant/membercomment/deleteComment.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return COMMENTS.remove(r.s("tradeCode")) == null ? MerchantServer.reply("2", "评论不存在")
                        : MerchantServer.reply("1", "删除成功");
            }
        });
        MerchantServer.route("/pushMessage/sendMessage.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (r.s("title").trim().isEmpty() || r.s("message").trim().isEmpty() || r.arr("memberList").size() == 0) {
                    return MerchantServer.reply("2", "推送内容不完整");
                }
                PUSHES.add(r.p.deepCopy());
                return MerchantServer.reply("1", "推送成功");
            }
        });

        // ---------------------------------------------------------- goods for points
        MerchantServer.route("/mer/item/getExchangeGoods.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (MemberApi.Item it : MemberApi.ITEMS.values()) {
                    if (it.merId.equals(r.s("merId")) && it.onShelf && "0".equals(it.whetherPointPurchase)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("itemId", it.itemId);
                        o.addProperty("itemName", it.itemName);
                        o.addProperty("purchasePoints", it.purchasePoints);
                        a.add(o);
                    }
                }
                JsonObject o = MerchantServer.reply("0", a.size() == 0 ? "暂无可兑换商品" : "查询成功");
                o.add("data", a);
                return o;
            }
        });
        MerchantServer.route("/mer/item/getGoods.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MemberApi.Member m = MemberApi.MEMBERS.get(r.s("memId"));
                if (m == null || !m.merchantID.equals(r.s("merId"))) {
                    return MerchantServer.reply("1", "会员不存在");
                }
                List<MemberApi.Item> items = new ArrayList<MemberApi.Item>();
                int need = 0;
                for (JsonElement e : r.arr("itemData")) {
                    String id = e.isJsonObject() ? s(e.getAsJsonObject(), "itemId") : e.getAsString();
                    MemberApi.Item it = MemberApi.ITEMS.get(id);
                    if (it == null || !"0".equals(it.whetherPointPurchase)) {
                        return MerchantServer.reply("1", "商品不可兑换");
                    }
                    items.add(it);
                    need += Integer.parseInt(it.purchasePoints.isEmpty() ? "0" : it.purchasePoints);
                }
                if (items.isEmpty()) {
                    return MerchantServer.reply("1", "请选择商品");
                }
                if (m.points < need) {
                    return MerchantServer.reply("2", "积分不足");
                }
                for (MemberApi.Item it : items) {
                    int p = Integer.parseInt(it.purchasePoints.isEmpty() ? "0" : it.purchasePoints);
                    m.points -= p;
                    JsonObject x = new JsonObject();
                    x.addProperty("merId", m.merchantID);
                    x.addProperty("memId", m.memID);
                    x.addProperty("itemId", it.itemId);
                    x.addProperty("itemName", it.itemName);
                    x.addProperty("purchasePoints", it.purchasePoints);
                    x.addProperty("transDate", MemberApi.stamp(new Date()));
                    x.addProperty("userName", m.realName);
                    x.addProperty("userAlias", m.alias == null || m.alias.isEmpty() ? m.realName : m.alias);
                    x.addProperty("surplusPoint", String.valueOf(m.points));
                    EXCHANGES.add(x);
                }
                MemberApi.POINT_LOG.add(new String[] {m.memID, MemberApi.stamp(new Date()), "-" + need, "兑换"});
                return MerchantServer.reply("0", "兑换成功");
            }
        });
        MerchantServer.route("/mer/item/memExcHistoryGoodsInfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = EXCHANGES.size() - 1; i >= 0; i--) {
                    JsonObject x = EXCHANGES.get(i);
                    if (s(x, "merId").equals(r.s("merId")) && (r.s("memId").isEmpty() || s(x, "memId").equals(r.s("memId")))) {
                        rows.add(x);
                    }
                }
                return MemberApi.page(MerchantServer.reply("0", "查询成功"), "data", rows, r);
            }
        });

        // ---------------------------------------------------------- value-card items, card orders, VC reports
        MerchantServer.route("/vcItemManager/insertVCItem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (r.s("itemName").trim().isEmpty() || MerchantServer.byId(r.any("merchantId", "merchantID")) == null) {
                    return MerchantServer.reply("2", "项目信息不完整");
                }
                JsonObject o = r.p.deepCopy();
                o.addProperty("merchantID", r.any("merchantId", "merchantID"));
                VC_ITEMS.add(o);
                return MerchantServer.reply("1", "添加成功");
            }
        });
        MerchantServer.route("/vcItemManager/queryVcItem.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : VC_ITEMS) {
                    if (s(o, "merchantID").equals(r.s("merchantID"))) {
                        rows.add(o);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无项目");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        });
        MerchantServer.route("/VCManager/CardOrder/addCardOrder.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (r.s("typeName").trim().isEmpty() || r.i("count", 0) <= 0 || MerchantServer.byId(r.s("merId")) == null) {
                    return MerchantServer.reply("2", "订单信息不完整");
                }
                JsonObject o = r.p.deepCopy();
                if (!r.files.isEmpty()) {
                    String path = "/CubeMPOSConsole/upload/cardorder/" + SEQ.incrementAndGet() + ".png";
                    MerchantServer.putFile(path, r.files.values().iterator().next().data);
                    o.addProperty("picUrl", path);
                }
                o.addProperty("cardID", ValueCardApi.madeCards(o));
                CARD_ORDERS.add(o);
                return MerchantServer.reply("1", "下单成功");
            }
        });
        MerchantServer.route("/CubeVCReport/valuecard/report/getDateAmount.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return chart(vcAmounts(r, r.s("startDate"), r.s("endDate"), false));
            }
        });
        MerchantServer.route("/CubeVCReport/valuecard/report/getWeeklyAmount.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.add(java.util.Calendar.DAY_OF_MONTH, -6);
                Map<String, Long> sums = vcAmounts(r, MemberApi.day(day.getTime()), MemberApi.day(new Date()), false);
                for (int i = 0; i < 7; i++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
                    if (!sums.containsKey(MemberApi.day(day.getTime()))) {
                        sums.put(MemberApi.day(day.getTime()), 0L);
                    }
                }
                return chart(sums);
            }
        });
        MerchantServer.route("/CubeVCReport/valuecard/report/getTimeAmount.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return chart(vcAmounts(r, r.s("startDate"), r.s("endDate"), true));
            }
        });
        MerchantServer.route("/CubeVCReport/member/balance/getTransDetail.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = ValueCardApi.TRANS.size() - 1; i >= 0; i--) {
                    JsonObject t = ValueCardApi.TRANS.get(i);
                    if (s(t, "merchantID").equals(r.s("merId")) && s(t, "cardCode").equals(r.s("cardNo"))) {
                        rows.add(t);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无交易");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        });
        MerchantServer.route("/CubeVCReport/member/balance/getMemberBalance.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String code = r.s("code").trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (ValueCardApi.Card c : ValueCardApi.CARDS.values()) {
                    ValueCardApi.Template t = ValueCardApi.TEMPLATES.get(c.templateID);
                    MemberApi.Member m = MemberApi.MEMBERS.get(c.memberID);
                    if (t == null || m == null || !t.merchantID.equals(r.s("merId"))
                            || (!code.isEmpty() && !c.cardCode.contains(code) && !m.phone.contains(code)
                            && !(m.realName + m.alias).contains(code))) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("balance", String.valueOf(c.balance));
                    o.addProperty("cardType", ValueCardApi.appType(t));
                    o.addProperty("cardNo", c.cardCode);
                    o.addProperty("phoneNum", m.phone);
                    o.addProperty("typeName", t.cardName);
                    o.addProperty("userAlias", m.alias == null || m.alias.isEmpty() ? m.realName : m.alias);
                    rows.add(o);
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        });

        // ---------------------------------------------------------- dishes and ordering rules
        MerchantServer.route("/food/dish/queryCategory.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject c : CATEGORIES.values()) {
                    if (s(c, "merId").equals(r.s("merId"))) {
                        int n = 0;
                        for (JsonObject d : DISHES.values()) {
                            if (s(d, "dishClass").equals(s(c, "id"))) {
                                n++;
                            }
                        }
                        JsonObject o = c.deepCopy();
                        o.addProperty("count", String.valueOf(n));
                        rows.add(o);
                    }
                }
                return MemberApi.page(MerchantServer.reply("0", "查询成功"), "data", rows, r);
            }
        });
        MerchantServer.route("/food/dish/addCategory.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String name = r.s("dishClass").trim();
                if (name.isEmpty() || MerchantServer.byId(r.s("merId")) == null) {
                    return MerchantServer.reply("1", "分类名称不能为空");
                }
                for (JsonObject c : CATEGORIES.values()) {
                    if (s(c, "merId").equals(r.s("merId")) && s(c, "dishClass").equals(name)) {
                        return MerchantServer.reply("1", "分类已存在");
                    }
                }
                JsonObject c = new JsonObject();
                String id = String.valueOf(SEQ.incrementAndGet());
                c.addProperty("id", id);
                c.addProperty("dishClass", name);
                c.addProperty("merId", r.s("merId"));
                CATEGORIES.put(id, c);
                return MerchantServer.reply("0", "添加成功");
            }
        });
        MerchantServer.route("/food/dish/updateCategory.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject c = CATEGORIES.get(r.s("id"));
                if (c == null || r.s("dishClass").trim().isEmpty()) {
                    return MerchantServer.reply("1", "分类不存在");
                }
                c.addProperty("dishClass", r.s("dishClass").trim());
                return MerchantServer.reply("0", "修改成功");
            }
        });
        MerchantServer.route("/food/dish/updateStatus.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (CATEGORIES.remove(r.s("id")) == null) {
                    return MerchantServer.reply("1", "分类不存在");
                }
                for (String k : new ArrayList<String>(DISHES.keySet())) {
                    if (s(DISHES.get(k), "dishClass").equals(r.s("id"))) {
                        DISHES.remove(k);
                    }
                }
                return MerchantServer.reply("0", "删除成功");
            }
        });
        MerchantServer.route("/food/dish/queryAllDishes.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String cls = r.s("dishClass");
                String name = r.s("dishName").trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject d : DISHES.values()) {
                    if (s(d, "merId").equals(r.s("merId")) && (cls.isEmpty() || s(d, "dishClass").equals(cls))
                            && (name.isEmpty() || s(d, "dishName").contains(name))) {
                        rows.add(d);
                    }
                }
                JsonObject o = MemberApi.page(MerchantServer.reply("0", "查询成功"), "data", rows, r);
                o.addProperty("count", String.valueOf(rows.size()));
                return o;
            }
        });
        MerchantServer.Route dish = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                boolean update = r.path.endsWith("updateDish.do");
                JsonObject c = CATEGORIES.get(r.s("dishClass"));
                if (c == null || r.s("dishName").trim().isEmpty() || r.s("price").trim().isEmpty()) {
                    return MerchantServer.reply("1", "菜品信息不完整");
                }
                JsonObject d;
                if (update) {
                    d = DISHES.get(r.s("id"));
                    if (d == null) {
                        return MerchantServer.reply("1", "菜品不存在");
                    }
                } else {
                    d = new JsonObject();
                    String id = String.valueOf(SEQ.incrementAndGet());
                    d.addProperty("id", id);
                    d.addProperty("merId", s(c, "merId"));
                    d.addProperty("dishImg", "");
                    DISHES.put(id, d);
                }
                d.addProperty("dishName", r.s("dishName").trim());
                d.addProperty("dishClass", r.s("dishClass"));
                d.addProperty("presentPrice", r.s("price").trim());
                d.addProperty("inventory", r.s("inventory"));
                d.addProperty("isDiscount", r.s("isDiscount"));
                StubRequest.Part img = r.files.get("dishImage");
                if (img != null && img.data.length > 0) {
                    String path = "/CubeMPOSConsole/upload/dish/" + s(d, "id") + ".png";
                    MerchantServer.putFile(path, img.data);
                    d.addProperty("dishImg", "https://mpos.shop.example" + path);
                }
                return MerchantServer.reply("0", "保存成功");
            }
        };
        MerchantServer.route("/food/dish/addDish.do", dish);
        MerchantServer.route("/food/dish/updateDish.do", dish);
        MerchantServer.route("/food/dish/updateDishStatus.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return DISHES.remove(r.s("id")) == null ? MerchantServer.reply("1", "菜品不存在")
                        : MerchantServer.reply("0", "删除成功");
            }
        });
        MerchantServer.route("/order/rule/addRule.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (MerchantServer.byId(r.s("merId")) == null) {
                    return MerchantServer.reply("1", "商户不存在");
                }
                if ("0".equals(r.s("isTakeNo")) && r.i("startTakeNo", 0) > r.i("endTakeNo", 0)) { // "0": numbers on
                    return MerchantServer.reply("1", "取餐号范围不正确");
                }
                JsonObject o = new JsonObject();
                for (String k : new String[] {"isTakeNo", "startTakeNo", "endTakeNo", "isTableNo", "isSetTableNo"}) {
                    o.addProperty(k, r.s(k));
                }
                ORDER_RULES.put(r.s("merId"), o);
                return MerchantServer.reply("0", "保存成功");
            }
        });
        MerchantServer.route("/order/rule/queryRule.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject rule = ORDER_RULES.get(r.s("merId"));
                if (rule == null) {
                    return MerchantServer.reply("1", "暂未设置");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("data", rule.deepCopy());
                return o;
            }
        });

        // ---------------------------------------------------------- hui (惠买单)
        MerchantServer.route("/huimaidan/merchant/queryIsHuiShangHu.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return Boolean.TRUE.equals(HUI_MERCHANTS.get(r.s("merchantId"))) ? MerchantServer.reply("0", "是惠商户")
                        : MerchantServer.reply("1", "您还不是惠商户");
            }
        });
        MerchantServer.route("/huimaidan/merchant/queryHuiBalance.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject c = HUI_CARDS.get(r.s("merId"));
                if (c == null) {
                    return MerchantServer.reply("1", "暂无惠余额卡");
                }
                JsonArray a = new JsonArray();
                a.add(c.deepCopy());
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("body", a);
                return o;
            }
        });
        MerchantServer.route("/huimaidan/merchant/updateHuiBalance.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject c = HUI_CARDS.get(r.s("merId"));
                if (c == null || !s(c, "cardNo").equals(r.s("cardNo"))) {
                    return MerchantServer.reply("1", "惠余额卡不存在");
                }
                long add = MemberApi.fen(r.s("amount"));
                long gift = MemberApi.fen(r.s("zsAmount").isEmpty() ? "0" : r.s("zsAmount"));
                if (add <= 0) {
                    return MerchantServer.reply("1", "金额不正确");
                }
                long before = MemberApi.fen(s(c, "amount"));
                c.addProperty("amount", MemberApi.yuan(before + add + gift));
                JsonObject rec = new JsonObject();
                rec.addProperty("merId", r.s("merId"));
                rec.addProperty("rechargeDate", MemberApi.stamp(new Date()));
                rec.addProperty("rechargeAmount", MemberApi.yuan(add));
                rec.addProperty("rechargeBeforeAmount", MemberApi.yuan(before));
                rec.addProperty("balance", s(c, "amount"));
                rec.addProperty("giveAmount", MemberApi.yuan(gift));
                HUI_RECHARGES.add(rec);
                return MerchantServer.reply("0", "充值成功");
            }
        });
        MerchantServer.Route orders = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                boolean hyb = r.path.endsWith("queryHYBHuiDingDan.do");
                String q = r.s("searchContent").trim();
                String from = StubRequest.day(r.s("startDate"));
                String to = StubRequest.day(r.s("endDate"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                long paid = 0;
                for (JsonObject o : HUI_ORDERS.values()) {
                    String day = s(o, "transDate").substring(0, 10);
                    if (s(o, "merchantId").equals(r.s("merchantId")) && o.get("hyb").getAsBoolean() == hyb
                            && (q.isEmpty() || s(o, "orderNo").endsWith(q) || s(o, "memCellphone").contains(q))
                            && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                        rows.add(0, o);
                        paid += MemberApi.fen(s(o, "paidAmount"));
                    }
                }
                JsonObject o = MemberApi.page(MerchantServer.reply("0", "查询成功"), "body", rows, r);
                o.addProperty("transCount", String.valueOf(rows.size()));
                o.addProperty("totalPaid", MemberApi.yuan(paid));
                return o;
            }
        };
        MerchantServer.route("/huimaidan/merchant/queryHYBHuiDingDan.do", orders);
        MerchantServer.route("/huimaidan/merchant/queryHYHuiDingDan.do", orders);
        MerchantServer.route("/huimaidan/merchant/applyHmdRefund.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject o = HUI_ORDERS.get(r.s("orderNo"));
                if (o == null || !"已付款".equals(s(o, "status"))) {
                    return MerchantServer.reply("1", "该订单不能退款");
                }
                o.addProperty("status", "退款中");
                o.addProperty("refundType", r.s("refundType"));
                return MerchantServer.reply("0", "已申请退款");
            }
        });
        MerchantServer.route("/huimaidan/merchant/cancelHmdRefund.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject o = HUI_ORDERS.get(r.s("orderNo"));
                if (o == null || !"退款中".equals(s(o, "status"))) {
                    return MerchantServer.reply("1", "该订单没有退款申请");
                }
                o.addProperty("status", "已付款");
                return MerchantServer.reply("0", "已取消退款");
            }
        });
        MerchantServer.route("/huimaidan/merchant/printTicket.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject o = HUI_ORDERS.get(r.s("orderNo"));
                if (o == null) {
                    return MerchantServer.reply("1", "订单不存在");
                }
                o.addProperty("printed", "1");
                return MerchantServer.reply("0", "打印成功");
            }
        });
        MerchantServer.route("/huimaidan/merchant/hmdConsumeCallUQuery.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject o = MerchantServer.reply("0", "查询成功");
                String v = HUI_NOTIFY.get(r.s("merId"));
                o.addProperty("notifyIsOn", v == null ? "0" : v);
                return o;
            }
        });
        MerchantServer.route("/huimaidan/merchant/hmdConsumeCallUpdate.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (MerchantServer.byId(r.s("merId")) == null) {
                    return MerchantServer.reply("1", "商户不存在");
                }
                HUI_NOTIFY.put(r.s("merId"), "1".equals(r.s("warmIsOn")) ? "1" : "0");
                return MerchantServer.reply("0", "设置成功");
            }
        });
        MerchantServer.route("/report/merHMD/hmdRechargeReport.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String from = StubRequest.day(r.s("startDate"));
                String to = StubRequest.day(r.s("endDate"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject x : HUI_RECHARGES) {
                    String day = s(x, "rechargeDate").substring(0, 10);
                    if (s(x, "merId").equals(r.s("merId")) && (from.isEmpty() || day.compareTo(from) >= 0)
                            && (to.isEmpty() || day.compareTo(to) <= 0)) {
                        rows.add(0, x);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("1", "暂无数据");
                }
                JsonObject o = MemberApi.page(MerchantServer.reply("0", "查询成功"), "data", rows, r);
                JsonObject body = new JsonObject();
                body.add("data", o.remove("data"));
                o.add("body", body);
                return o;
            }
        });
        MerchantServer.route("/report/merHMD/huiRebateReport.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                long rebate = 0;
                for (JsonObject o : HUI_ORDERS.values()) {
                    if (s(o, "merchantId").equals(r.s("merId")) && "已付款".equals(s(o, "status"))) {
                        JsonObject x = new JsonObject();
                        x.addProperty("memName", s(o, "memCellphone"));
                        x.addProperty("memCellphone", s(o, "memCellphone"));
                        x.addProperty("transDate", s(o, "transDate"));
                        rows.add(0, x);
                        rebate += MemberApi.fen(s(o, "transAmount")) - MemberApi.fen(s(o, "paidAmount"));
                    }
                }
                JsonObject o = MemberApi.page(MerchantServer.reply("0", "查询成功"), "body", rows, r);
                o.addProperty("totalCount", String.valueOf(rows.size()));
                o.addProperty("totalRebate", MemberApi.yuan(rebate));
                return o;
            }
        });
    }
}
