// Stand-in for the merchant platform's value-card (储值卡) endpoints (test side): templates made and
// published, cards given to members, recharged (with the template's gifts) and consumed with a code sent to
// the member's phone; a consumption lowers the card's balance and shows in the card transactions.
// The cards of a production order (储值卡制作) are issued to members one by one (vcactive); members' cards are
// recharged (vcrecharge), consumed by member or by card number (vcconsume), looked up by number (vcreadcard) and
// locked (vclock): no consumption takes off a locked card.
// Balances are yuan (with fen) for an amount card, whole times for a count card. Templates have cardType "0" for an
// amount card and "1" for a count card; the card lists, the card transactions and the reports have it the other
// way round ("0" a count card, "1" an amount card), as the app reads them (appType).
// Part of the replacement server MerchantServer (same data lock, same reply shapes).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ValueCardApi {

    private ValueCardApi() {
    }

    /** A value-card template of a merchant. */
    public static final class Template {
        public final String templateID;
        public final String merchantID;
        public volatile String cardName;
        public volatile String cardType;
        public volatile String cardInfo;
        public volatile String defaultValue;
        public volatile String cardBin;
        public volatile String publishType;
        public volatile String imgUrl = "";
        public volatile JsonArray rechargeRules = new JsonArray();
        public final Date created = new Date();
        public volatile boolean deleted;

        Template(String templateID, String merchantID) {
            this.templateID = templateID;
            this.merchantID = merchantID;
        }
    }

    /** A member's card (its cardID is the accountID the app sends). */
    public static final class Card {
        public final String cardID;
        public final String cardCode;
        public final String templateID;
        public final String memberID;
        public final Date created = new Date();
        public volatile BigDecimal balance;
        public volatile boolean locked;

        Card(String cardID, String cardCode, String templateID, String memberID, BigDecimal balance) {
            this.cardID = cardID;
            this.cardCode = cardCode;
            this.templateID = templateID;
            this.memberID = memberID;
            this.balance = balance;
        }
    }

    static final Map<String, Template> TEMPLATES = new LinkedHashMap<String, Template>();
    static final Map<String, Card> CARDS = new LinkedHashMap<String, Card>();
    static final List<JsonObject> TRANS = new ArrayList<JsonObject>();
    static final Map<String, List<String>> CARD_BINS = new LinkedHashMap<String, List<String>>();
    private static final AtomicInteger SEQ = new AtomicInteger(50000);

    static void reset() {
        TEMPLATES.clear();
        CARDS.clear();
        TRANS.clear();
        CARD_BINS.clear();
    }

    // ------------------------------------------------------------------ accessors for tests

    public static Card card(String cardID) {
        synchronized (MerchantServer.lock()) {
            return CARDS.get(cardID);
        }
    }

    public static List<Card> cardsOf(String memberID) {
        synchronized (MerchantServer.lock()) {
            List<Card> out = new ArrayList<Card>();
            for (Card c : CARDS.values()) {
                if (c.memberID.equals(memberID)) {
                    out.add(c);
                }
            }
            return out;
        }
    }

    public static List<Template> templates() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<Template>(TEMPLATES.values());
        }
    }

    /** Hands in a published template of a merchant and a member's card of it (as issued earlier); returns the cardID. */
    public static String addCard(String merchantID, String memberID, String cardName, String cardType, long balance) {
        synchronized (MerchantServer.lock()) {
            Template t = new Template(String.valueOf(SEQ.incrementAndGet()), merchantID);
            t.cardName = cardName;
            t.cardType = cardType;
            t.cardInfo = "";
            t.defaultValue = String.valueOf(balance);
            t.cardBin = "";
            t.publishType = "1";
            TEMPLATES.put(t.templateID, t);
            Card c = newCard(t, memberID, BigDecimal.valueOf(balance));
            trans(c, "发卡", "0", c.balance);
            return c.cardID;
        }
    }

    /** A recharge of a card done earlier at the counter (whole units), with the template's gifts. */
    public static void recharge(String cardID, long amount) {
        synchronized (MerchantServer.lock()) {
            recharge(CARDS.get(cardID), "0", BigDecimal.valueOf(amount));
        }
    }

    /** The card BINs the platform assigned to a MID (queryMerCardbin.do). */
    public static void setCardBins(String mid, String... bins) {
        synchronized (MerchantServer.lock()) {
            List<String> l = new ArrayList<String>();
            for (String b : bins) {
                l.add(b);
            }
            CARD_BINS.put(mid, l);
        }
    }

    /** Sum of a member's amount-card balances in fen (for queryMemCoupon's "payment"). */
    static long balanceOf(String memberID) {
        long sum = 0;
        for (Card c : CARDS.values()) {
            Template t = TEMPLATES.get(c.templateID);
            if (c.memberID.equals(memberID) && t != null && "0".equals(t.cardType)) {
                sum += c.balance.movePointRight(2).longValue();
            }
        }
        return sum;
    }

    // ------------------------------------------------------------------ helpers

    /** How many cards of the template there are (sold, or issued from a production order). */
    private static int issued(Template t) {
        int n = 0;
        for (Card c : CARDS.values()) {
            if (c.templateID.equals(t.templateID)) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject templateRow(Template t) {
        MerchantServer.Merchant m = MerchantServer.byId(t.merchantID);
        JsonObject o = new JsonObject();
        o.addProperty("cardID", t.templateID);
        o.addProperty("templateID", t.templateID);
        o.addProperty("mid", m == null ? "" : m.mid);
        o.addProperty("cardName", t.cardName);
        o.addProperty("cardImgUrl", t.imgUrl);
        o.addProperty("cardImg", t.imgUrl);
        o.addProperty("cardCode", "T" + t.templateID);
        o.addProperty("cardType", t.cardType);
        o.addProperty("cardDescription", t.cardInfo);
        o.addProperty("createDate", MemberApi.day(t.created));
        o.addProperty("cardPublishtype", t.publishType);
        o.addProperty("soldCount", String.valueOf(issued(t)));
        o.addProperty("defaultAmt", t.defaultValue);
        return o;
    }

    private static JsonObject cardRow(Card c) {
        Template t = TEMPLATES.get(c.templateID);
        MemberApi.Member m = MemberApi.MEMBERS.get(c.memberID);
        JsonObject o = new JsonObject();
        o.addProperty("cardID", c.cardID);
        o.addProperty("accountID", c.cardID);
        o.addProperty("cardCode", c.cardCode);
        o.addProperty("cardName", t == null ? "" : t.cardName);
        o.addProperty("cardImgeUrl", t == null ? "" : t.imgUrl);
        o.addProperty("templateID", c.templateID);
        o.addProperty("balance", String.valueOf(c.balance));
        o.addProperty("memberID", c.memberID);
        o.addProperty("memberName", m == null ? "" : (m.realName == null || m.realName.isEmpty() ? m.alias : m.realName));
        o.addProperty("cardType", t == null ? "0" : t.cardType);
        return o;
    }

    static Card newCard(Template t, String memberID, BigDecimal balance) {
        String id = String.valueOf(SEQ.incrementAndGet());
        String code = (t.cardBin == null || t.cardBin.isEmpty() ? "8888" : t.cardBin) + String.format("%08d", Long.parseLong(id));
        Card c = new Card(id, code, t.templateID, memberID, balance);
        CARDS.put(id, c);
        return c;
    }

    /** The type code the card lists, the card transactions and the reports carry: "0" a count card, "1" an amount card. */
    static String appType(Template t) {
        return t != null && "1".equals(t.cardType) ? "0" : "1";
    }

    /** The cards of a production order (储值卡制作) as a template of their own that no template list shows; returns its id. */
    static String madeCards(JsonObject order) {
        Template t = new Template(String.valueOf(SEQ.incrementAndGet()), MemberApi.str(order, "merId"));
        t.cardName = MemberApi.str(order, "typeName");
        t.cardType = "0".equals(MemberApi.str(order, "cardType")) ? "1" : "0";
        t.cardInfo = "";
        t.defaultValue = MemberApi.str(order, "preFillValue");
        t.cardBin = "";
        t.publishType = "2";
        TEMPLATES.put(t.templateID, t);
        return t.templateID;
    }

    /** A member's card as the recharge and consume screens list it (and the card-number screens show it). */
    private static JsonObject vcRow(Card c) {
        Template t = TEMPLATES.get(c.templateID);
        JsonObject o = new JsonObject();
        o.addProperty("cardID", c.cardID);
        o.addProperty("cardNo", c.cardCode);
        o.addProperty("cardName", t == null ? "" : t.cardName);
        o.addProperty("cardType", appType(t));
        o.addProperty("balance", String.valueOf(c.balance));
        o.addProperty("status", c.locked ? "1" : "0");
        return o;
    }

    /** The member's cards (vcrecharge and vcconsume lists). */
    private static JsonObject memberCards(StubRequest r) {
        JsonArray a = new JsonArray();
        for (Card c : CARDS.values()) {
            if (c.memberID.equals(r.s("memberID"))) {
                a.add(vcRow(c));
            }
        }
        if (a.size() == 0) {
            return MerchantServer.reply("1", "该会员暂无储值卡");
        }
        JsonObject o = MerchantServer.reply("0", "查询成功");
        o.add("cardList", a);
        return o;
    }

    /** The merchant's card with the number asked for, or null. */
    private static Card byNo(StubRequest r) {
        for (Card c : CARDS.values()) {
            Template t = TEMPLATES.get(c.templateID);
            if (c.cardCode.equals(r.s("cardNo").trim()) && t != null && t.merchantID.equals(MemberApi.merchantOf(r))) {
                return c;
            }
        }
        return null;
    }

    /** Why this consumption of the card is refused (locked, amount, balance), or null. */
    private static JsonObject refused(Card c, BigDecimal amount) {
        if (c.locked) {
            return MerchantServer.reply("6", "该储值卡已锁定");
        }
        if (amount.signum() <= 0) {
            return MerchantServer.reply("3", "消费金额不正确");
        }
        return c.balance.compareTo(amount) < 0 ? MerchantServer.reply("4", "余额不足") : null;
    }

    /**
     * Reads the rows (card, amount) of a consumption of several cards of the member into cards and amounts: why one is
     * refused (not the member's card, or as refused says), or null.
     */
    private static JsonObject readConsumption(JsonArray rows, String cardKey, String amountKey, String memberID,
            List<Card> cards, List<BigDecimal> amounts) {
        for (JsonElement e : rows) {
            JsonObject x = e.getAsJsonObject();
            Card c = CARDS.get(MemberApi.str(x, cardKey));
            BigDecimal amount = amount(MemberApi.str(x, amountKey), c);
            if (c == null || !c.memberID.equals(memberID)) {
                return MerchantServer.reply("2", "储值卡不存在");
            }
            JsonObject no = refused(c, amount);
            if (no != null) {
                return no;
            }
            cards.add(c);
            amounts.add(amount);
        }
        return null;
    }

    /** Takes the amount off the card and records the consumption. */
    private static void consume(Card c, BigDecimal amount) {
        c.balance = c.balance.subtract(amount);
        trans(c, "消费", "0", amount);
    }

    /** Puts the amount on the card, records the recharge and gives the template's gifts for it. */
    private static void recharge(Card c, String payType, BigDecimal amount) {
        c.balance = c.balance.add(amount);
        trans(c, "充值", payType, amount);
        gifts(TEMPLATES.get(c.templateID), c, amount);
    }

    private static void trans(Card c, String type, String payType, BigDecimal amount) {
        Template t = TEMPLATES.get(c.templateID);
        JsonObject o = new JsonObject();
        o.addProperty("merchantID", t == null ? "" : t.merchantID);
        o.addProperty("transDate", MemberApi.stamp(new Date()));
        o.addProperty("transType", type);
        o.addProperty("payType", payType);
        o.addProperty("cardType", appType(t));
        o.addProperty("cardCode", c.cardCode);
        o.addProperty("amount", String.valueOf(amount));
        o.addProperty("balance", String.valueOf(c.balance));
        TRANS.add(o);
    }

    private static long units(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** An amount consumed or recharged on the card: yuan with at most fen on an amount card, whole times on a count card; -1 if it is none. */
    private static BigDecimal amount(String s, Card c) {
        try {
            BigDecimal b = new BigDecimal(s.trim());
            int places = c != null && "0".equals(appType(TEMPLATES.get(c.templateID))) ? 0 : 2;
            return b.stripTrailingZeros().scale() > places ? BigDecimal.ONE.negate() : b;
        } catch (NumberFormatException e) {
            return BigDecimal.ONE.negate();
        }
    }

    private static boolean templateFields(Template t, StubRequest r) {
        if (r.s("cardName").trim().isEmpty() || !("0".equals(r.s("cardType")) || "1".equals(r.s("cardType")))) {
            return false;
        }
        t.cardName = r.s("cardName").trim();
        t.cardType = r.s("cardType");
        t.cardInfo = r.any("cardInfo", "cardDesc");
        t.defaultValue = r.s("defaultValue");
        if (r.p.has("cardBin")) {
            t.cardBin = r.s("cardBin");
        }
        t.publishType = r.s("publishType").isEmpty() ? "0" : r.s("publishType");
        if (r.p.has("rechargeRules")) {
            t.rechargeRules = r.arr("rechargeRules");
        }
        return true;
    }

    /** Gifts of the template's rule for exactly this recharge amount: cards of the gift templates. */
    private static void gifts(Template t, Card c, BigDecimal amount) {
        for (JsonElement e : t.rechargeRules) {
            JsonObject rule = e.getAsJsonObject();
            if (BigDecimal.valueOf(units(MemberApi.str(rule, "rechargeAmount"))).compareTo(amount) != 0) {
                continue;
            }
            JsonArray list = rule.has("giftLists") ? rule.getAsJsonArray("giftLists")
                    : rule.has("giftList") ? rule.getAsJsonArray("giftList") : new JsonArray();
            if (list.size() == 0 && rule.has("giftTemplateId")) {
                list.add(rule);
            }
            for (JsonElement g : list) {
                JsonObject gift = g.getAsJsonObject();
                Template gt = TEMPLATES.get(MemberApi.str(gift, "giftTemplateId"));
                long ga = units(MemberApi.str(gift, "giftAmount"));
                if (gt == null || ga <= 0) {
                    continue;
                }
                Card target = null;
                for (Card x : CARDS.values()) {
                    if (x.memberID.equals(c.memberID) && x.templateID.equals(gt.templateID)) {
                        target = x;
                    }
                }
                if (target == null) {
                    target = newCard(gt, c.memberID, BigDecimal.ZERO);
                }
                target.balance = target.balance.add(BigDecimal.valueOf(ga));
                trans(target, "赠送", "0", BigDecimal.valueOf(ga));
            }
        }
    }

    // ------------------------------------------------------------------ routes

    static void install() {
        MerchantServer.route("/merchant/queryStatus.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant m = MerchantServer.byId(MemberApi.merchantOf(r));
                if (m == null) {
                    return MerchantServer.reply("2", "商户不存在");
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("merstatus", m.merStatus);
                o.addProperty("returnReason", m.returnReason);
                return o;
            }
        });
        MerchantServer.route("/merchant/queryVC/queryMerCardbin.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<String> bins = CARD_BINS.get(r.s("mid"));
                if (bins == null || bins.isEmpty()) {
                    return MerchantServer.reply("2", "暂无卡BIN");
                }
                JsonArray a = new JsonArray();
                for (String b : bins) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cardBin", b);
                    a.add(o);
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("cardBinList", a);
                return o;
            }
        });
        MerchantServer.route("/merchant/vcType/addCardType.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                if (MerchantServer.byId(mer) == null) {
                    return MerchantServer.reply("2", "商户不存在");
                }
                Template t = new Template(String.valueOf(SEQ.incrementAndGet()), mer);
                if (!templateFields(t, r)) {
                    return MerchantServer.reply("3", "卡信息不完整");
                }
                TEMPLATES.put(t.templateID, t);
                JsonObject o = MerchantServer.reply("1", "添加成功");
                o.addProperty("templateID", t.templateID);
                return o;
            }
        });
        MerchantServer.route("/merchant/vcType/addValueCardImage.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("templateID"));
                if (t == null || r.files.isEmpty()) {
                    return MerchantServer.reply("2", "上传失败");
                }
                String path = "/CubeMPOSConsole/upload/valuecard/" + t.templateID + ".png";
                MerchantServer.putFile(path, r.files.values().iterator().next().data);
                t.imgUrl = "https://mpos.example" + path;
                return MerchantServer.reply("1", "上传成功");
            }
        });
        MerchantServer.route("/merchant/unpublished/updateCard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("templateID"));
                if (t == null || t.deleted || !t.merchantID.equals(MemberApi.merchantOf(r))) {
                    return MerchantServer.reply("2", "模板不存在");
                }
                if (!"0".equals(t.publishType)) {
                    return MerchantServer.reply("3", "已发布的卡不能修改");
                }
                return templateFields(t, r) ? MerchantServer.reply("1", "修改成功") : MerchantServer.reply("3", "卡信息不完整");
            }
        });
        MerchantServer.route("/merchant/unpublished/delCard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("templateID"));
                if (t == null || t.deleted) {
                    return MerchantServer.reply("2", "模板不存在");
                }
                if (!"0".equals(t.publishType)) {
                    return MerchantServer.reply("3", "已发布的卡不能删除");
                }
                t.deleted = true;
                return MerchantServer.reply("1", "删除成功");
            }
        });
        MerchantServer.route("/merchant/vcType/modifyCardRule.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("templateID"));
                if (t == null || t.deleted) {
                    return MerchantServer.reply("2", "模板不存在");
                }
                if (r.p.has("cardDesc")) {
                    t.cardInfo = r.s("cardDesc");
                }
                t.rechargeRules = r.arr("rechargeRules");
                return MerchantServer.reply("1", "修改成功");
            }
        });
        MerchantServer.route("/merchant/published/queryValueCardList.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                String pub = r.s("publishtype");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (Template t : TEMPLATES.values()) {
                    if (t.merchantID.equals(mer) && !t.deleted && (pub.isEmpty() || pub.equals(t.publishType))) {
                        rows.add(templateRow(t));
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("3", "暂无储值卡");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "publishedList", rows, r);
            }
        });
        MerchantServer.route("/merchant/published/queryValueCardDetail.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("templateID"));
                if (t == null || t.deleted) {
                    return MerchantServer.reply("2", "模板不存在");
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("cardType", t.cardType);
                o.addProperty("cardName", t.cardName);
                o.addProperty("cardImgURL", t.imgUrl);
                o.addProperty("cardDescription", t.cardInfo);
                o.addProperty("defaultValue", t.defaultValue);
                JsonArray gifts = new JsonArray();
                for (JsonElement e : t.rechargeRules) {
                    JsonObject rule = e.getAsJsonObject();
                    JsonArray list = rule.has("giftLists") ? rule.getAsJsonArray("giftLists") : new JsonArray();
                    if (list.size() == 0 && rule.has("giftTemplateId")) {
                        list.add(rule);
                    }
                    for (JsonElement g : list) {
                        JsonObject gift = g.getAsJsonObject();
                        Template gt = TEMPLATES.get(MemberApi.str(gift, "giftTemplateId"));
                        JsonObject x = new JsonObject();
                        x.addProperty("rechargeAmount", MemberApi.str(rule, "rechargeAmount"));
                        x.addProperty("giftAmount", MemberApi.str(gift, "giftAmount"));
                        x.addProperty("giftName", gt == null ? "" : gt.cardName);
                        x.addProperty("giftCardType", gt == null ? "" : gt.cardType);
                        x.addProperty("giftCardImgURL", gt == null ? "" : gt.imgUrl);
                        x.addProperty("giftCardID", gt == null ? "" : gt.templateID);
                        gifts.add(x);
                    }
                }
                o.add("giftLists", gifts);
                return o;
            }
        });
        MerchantServer.route("/merchant/queryVC/merVCTemplate.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (Template t : TEMPLATES.values()) {
                    if (t.merchantID.equals(MemberApi.merchantOf(r)) && !t.deleted && "1".equals(t.publishType)) {
                        a.add(templateRow(t));
                    }
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("cardList", a);
                return o;
            }
        });
        MerchantServer.route("/merchant/published/merGiveValeCard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("valueCardTemplateID"));
                long amount = units(r.s("initAmount"));
                if (t == null || t.deleted || !t.merchantID.equals(MemberApi.merchantOf(r))) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                if (amount < 0) {
                    return MerchantServer.reply("3", "金额不正确");
                }
                List<String> members = new ArrayList<String>();
                for (JsonElement e : r.arr("memberIDList")) {
                    String id = e.isJsonObject() ? MemberApi.str(e.getAsJsonObject(), "memberID") : e.getAsString();
                    MemberApi.Member m = MemberApi.MEMBERS.get(id);
                    if (m == null || !m.merchantID.equals(t.merchantID)) {
                        return MerchantServer.reply("4", "会员不存在");
                    }
                    members.add(id);
                }
                if (members.isEmpty()) {
                    return MerchantServer.reply("4", "请选择会员");
                }
                for (String id : members) {
                    Card c = newCard(t, id, BigDecimal.valueOf(amount));
                    trans(c, "赠送", "0", c.balance);
                }
                return MerchantServer.reply("1", "赠送成功");
            }
        });
        MerchantServer.route("/merchant/queryVC/myValueCard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                String phone = r.s("cellPhone").trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (Card c : CARDS.values()) {
                    MemberApi.Member m = MemberApi.MEMBERS.get(c.memberID);
                    Template t = TEMPLATES.get(c.templateID);
                    if (m != null && t != null && t.merchantID.equals(mer) && m.phone.equals(phone)) {
                        rows.add(cardRow(c));
                    }
                }
                return MemberApi.page(MerchantServer.reply("0", "查询成功"), "cardList", rows, r);
            }
        });
        MerchantServer.route("/merchant/valuecard/recharge.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Card c = CARDS.get(r.s("accountID"));
                BigDecimal amount = amount(r.s("balance"), c);
                if (c == null) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                if (amount.signum() <= 0) {
                    return MerchantServer.reply("3", "充值金额不正确");
                }
                recharge(c, r.s("rechargePayType"), amount);
                return MerchantServer.reply("1", "充值成功");
            }
        });
        MerchantServer.route("/merchant/consumeVC/callConsume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MemberApi.Member m = MemberApi.MEMBERS.get(r.s("memberID"));
                if (m == null) {
                    return MerchantServer.reply("2", "会员不存在");
                }
                MerchantServer.sendCode("vc", m.phone, "0");
                return MerchantServer.reply("1", "验证码已发送");
            }
        });
        MerchantServer.route("/merchant/consumeVC/confirmConsume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MemberApi.Member m = MemberApi.MEMBERS.get(r.s("memberID"));
                Card c = CARDS.get(r.s("accountID"));
                BigDecimal amount = amount(r.s("amount"), c);
                if (m == null || c == null || !c.memberID.equals(m.memID)) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                JsonObject no = refused(c, amount);
                if (no != null) {
                    return no;
                }
                if (!MerchantServer.takeCode("vc", m.phone, r.s("code"))) {
                    return MerchantServer.reply("5", "验证码错误");
                }
                consume(c, amount);
                return MerchantServer.reply("1", "消费成功");
            }
        });
        MerchantServer.route("/merchant/consumeVC/confirmConsumMultiCard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MemberApi.Member m = MemberApi.MEMBERS.get(r.s("memberID"));
                if (m == null) {
                    return MerchantServer.reply("2", "会员不存在");
                }
                List<Card> cards = new ArrayList<Card>();
                List<BigDecimal> amounts = new ArrayList<BigDecimal>();
                JsonObject no = readConsumption(r.arr("valueCardArray"), "accountID", "money", m.memID, cards, amounts);
                if (no != null) {
                    return no;
                }
                if (cards.isEmpty()) {
                    return MerchantServer.reply("3", "请选择储值卡");
                }
                if (!MerchantServer.takeCode("vc", m.phone, r.s("code"))) {
                    return MerchantServer.reply("5", "验证码错误");
                }
                for (int i = 0; i < cards.size(); i++) {
                    consume(cards.get(i), amounts.get(i));
                }
                return MerchantServer.reply("1", "消费成功");
            }
        });
        MerchantServer.route("/merchant/queryVC/queryCardTrans.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = TRANS.size() - 1; i >= 0; i--) {
                    if (MemberApi.str(TRANS.get(i), "merchantID").equals(mer)) {
                        // the app shows the type by its code: 0 consume, 1 recharge, 4 activation (issued or given)
                        JsonObject row = TRANS.get(i).deepCopy();
                        String type = MemberApi.str(row, "transType");
                        row.addProperty("transType", "消费".equals(type) ? "0" : "充值".equals(type) ? "1" : "4");
                        rows.add(row);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无交易");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "cardTransList", rows, r);
            }
        });
        MerchantServer.route("/merchant/vcactive/querycardlist.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (JsonObject order : ExtraApi.CARD_ORDERS) {
                    Template t = TEMPLATES.get(MemberApi.str(order, "cardID"));
                    if (t != null && t.merchantID.equals(MemberApi.merchantOf(r))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("cardID", t.templateID);
                        o.addProperty("cardName", t.cardName);
                        o.addProperty("cardType", appType(t));
                        o.addProperty("cardClass", MemberApi.str(order, "cardClass"));
                        o.addProperty("isMastercard", "1");
                        o.addProperty("total", MemberApi.str(order, "count"));
                        o.addProperty("unactivated", String.valueOf(units(MemberApi.str(order, "count")) - issued(t)));
                        o.addProperty("preFillValue", t.defaultValue);
                        o.addProperty("expireDate", MemberApi.str(order, "expireDate"));
                        a.add(o);
                    }
                }
                if (a.size() == 0) {
                    return MerchantServer.reply("1", "暂无已制作的储值卡");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("cardList", a);
                return o;
            }
        });
        MerchantServer.route("/merchant/vcactive/active.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Template t = TEMPLATES.get(r.s("cardID"));
                MemberApi.Member m = MemberApi.MEMBERS.get(r.s("memberID"));
                JsonObject order = null;
                for (JsonObject x : ExtraApi.CARD_ORDERS) {
                    if (MemberApi.str(x, "cardID").equals(r.s("cardID"))) {
                        order = x;
                    }
                }
                if (order == null || t == null || !t.merchantID.equals(MemberApi.merchantOf(r))) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                if (m == null || !m.merchantID.equals(t.merchantID)) {
                    return MerchantServer.reply("3", "会员不存在");
                }
                if (issued(t) >= units(MemberApi.str(order, "count"))) {
                    return MerchantServer.reply("4", "该储值卡已全部发出");
                }
                Card c = newCard(t, m.memID, BigDecimal.valueOf(units(t.defaultValue)));
                trans(c, "发卡", "0", c.balance);
                return MerchantServer.reply("0", "发卡成功");
            }
        });
        MerchantServer.route("/merchant/vcrecharge/querycardlist.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return memberCards(r);
            }
        });
        MerchantServer.route("/merchant/vcconsume/queryMemCardList.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return memberCards(r);
            }
        });
        MerchantServer.route("/merchant/vcrecharge/recharge.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Card c = CARDS.get(r.s("cardID"));
                BigDecimal amount = amount(r.s("amount"), c);
                if (c == null || !c.memberID.equals(r.s("memberID"))) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                if (amount.signum() <= 0) {
                    return MerchantServer.reply("3", "充值金额不正确");
                }
                recharge(c, "0", amount);
                return MerchantServer.reply("0", "充值成功");
            }
        });
        MerchantServer.route("/merchant/vcconsume/consume.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<Card> cards = new ArrayList<Card>();
                List<BigDecimal> amounts = new ArrayList<BigDecimal>();
                JsonObject no = readConsumption(r.arr("consumeList"), "cardID", "amount", r.s("memberID"), cards, amounts);
                if (no != null) {
                    return no;
                }
                if (cards.isEmpty()) {
                    return MerchantServer.reply("3", "请选择储值卡");
                }
                for (int i = 0; i < cards.size(); i++) {
                    consume(cards.get(i), amounts.get(i));
                }
                return MerchantServer.reply("0", "消费成功");
            }
        });
        MerchantServer.route("/merchant/vcreadcard/querycard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Card c = byNo(r);
                if (c == null) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("card", vcRow(c));
                return o;
            }
        });
        MerchantServer.route("/merchant/vcconsume/consumecard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Card c = byNo(r);
                BigDecimal amount = amount(r.s("amount"), c);
                if (c == null) {
                    return MerchantServer.reply("2", "储值卡不存在");
                }
                JsonObject no = refused(c, amount);
                if (no != null) {
                    return no;
                }
                consume(c, amount);
                return MerchantServer.reply("0", "消费成功");
            }
        });
        for (final String lock : new String[] {"lock", "unlock"}) {
            MerchantServer.route("/merchant/vclock/" + lock + ".do", new MerchantServer.Route() {
                @Override
                public JsonObject handle(StubRequest r) {
                    Card c = byNo(r);
                    if (c == null) {
                        return MerchantServer.reply("2", "储值卡不存在");
                    }
                    c.locked = "lock".equals(lock);
                    return MerchantServer.reply("0", c.locked ? "锁定成功" : "解锁成功");
                }
            });
        }
    }
}
