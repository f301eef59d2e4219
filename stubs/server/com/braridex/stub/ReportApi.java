// Stand-in for the merchant platform's statistics endpoints (test side): today's and all-time figures, new
// members by date, the member report and value-card figures, all counted from the data the other parts of the
// replacement server hold (members, consumptions, coupons, cards). Same data lock, same reply shapes.
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ReportApi {

    private ReportApi() {
    }

    interface Period {
        boolean in(Date d);
    }

    private static Period today() {
        final String day = MemberApi.day(new Date());
        return new Period() {
            @Override
            public boolean in(Date d) {
                return d != null && MemberApi.day(d).equals(day);
            }
        };
    }

    private static final Period ALL = new Period() {
        @Override
        public boolean in(Date d) {
            return d != null;
        }
    };

    /** years / month / day as the report screens send them; a blank part matches everything. */
    private static Period ymd(StubRequest r) {
        final String y = r.s("years").trim();
        final String m = r.s("month").trim();
        final String d = r.s("day").trim();
        return new Period() {
            @Override
            public boolean in(Date date) {
                if (date == null) {
                    return false;
                }
                String[] p = new SimpleDateFormat("yyyy-M-d", Locale.US).format(date).split("-");
                return (y.isEmpty() || num(y) == Integer.parseInt(p[0]))
                        && (m.isEmpty() || num(m) == Integer.parseInt(p[1]))
                        && (d.isEmpty() || num(d) == Integer.parseInt(p[2]));
            }
        };
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The figures of one merchant (optionally one member) in a period. */
    private static JsonObject figures(String mer, String memberID, Period p) {
        long act = 0;
        long pay = 0;
        int consumers = 0;
        int points = 0;
        for (MemberApi.Consumption c : MemberApi.CONSUMPTIONS) {
            if (c.merchantID.equals(mer) && !c.refunded && p.in(c.date)
                    && (memberID.isEmpty() || memberID.equals(c.memberID))) {
                act += c.amount;
                pay += c.pay;
                consumers++;
                points += c.points;
            }
        }
        int newMembers = 0;
        for (MemberApi.Member m : MemberApi.MEMBERS.values()) {
            if (m.merchantID.equals(mer) && p.in(m.joinDate)) {
                newMembers++;
            }
        }
        int given = 0;
        long givenAmt = 0;
        int used = 0;
        long usedAmt = 0;
        int avail = 0;
        long availAmt = 0;
        for (MemberApi.MemberCoupon c : MemberApi.COUPONS.values()) {
            if (!c.merchantID.equals(mer) || (!memberID.isEmpty() && !memberID.equals(c.memberID))) {
                continue;
            }
            if (p.in(c.givenAt)) {
                given++;
                givenAmt += c.amount;
            }
            if (c.used && p.in(c.usedAt)) {
                used++;
                usedAmt += c.amount;
            }
            if (!c.used && p.in(c.givenAt)) {
                avail++;
                availAmt += c.amount;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sumAmount", MemberApi.yuan(pay));
        o.addProperty("sumActAmount", MemberApi.yuan(act));
        o.addProperty("sumPayAmount", MemberApi.yuan(pay));
        o.addProperty("consumerCount", String.valueOf(consumers));
        o.addProperty("memCount", String.valueOf(newMembers));
        o.addProperty("newCouponCount", String.valueOf(given));
        o.addProperty("newCouponAmount", MemberApi.yuan(givenAmt));
        o.addProperty("usedCouponCount", String.valueOf(used));
        o.addProperty("usedCounponAmount", MemberApi.yuan(usedAmt));
        o.addProperty("handoutCount", String.valueOf(given));
        o.addProperty("handountAmount", MemberApi.yuan(givenAmt));
        o.addProperty("memPoint", String.valueOf(points));
        o.addProperty("_given", String.valueOf(given));
        o.addProperty("_used", String.valueOf(used));
        o.addProperty("_avail", String.valueOf(avail));
        o.addProperty("_availAmt", MemberApi.yuan(availAmt));
        return o;
    }

    private static JsonObject statistic(StubRequest r, Period p, String suffix) {
        String mer = MemberApi.merchantOf(r);
        if (MerchantServer.byId(mer) == null) {
            return MerchantServer.reply("2", "商户不存在");
        }
        JsonObject f = figures(mer, r.s("memberID"), p);
        JsonObject o = MerchantServer.reply("1", "查询成功");
        for (String k : new String[] {"sumActAmount", "sumPayAmount", "memCount", "consumerCount"}) {
            o.add(k, f.get(k));
        }
        o.add("giveCount" + suffix, f.get("_given"));
        o.add("hasUse" + suffix, f.get("_used"));
        o.add("availableMerchantVoucher" + suffix + "Num", f.get("_avail"));
        o.add("availableMerchantVoucher" + suffix + "SumAmount", f.get("_availAmt"));
        for (String k : new String[] {"_given", "_used", "_avail", "_availAmt"}) {
            f.remove(k);
        }
        JsonArray data = new JsonArray();
        data.add(f);
        o.add("data", data);
        return o;
    }

    static void install() {
        MerchantServer.route("/merchant/inforStatistic/inforByDay.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return statistic(r, today(), "Today");
            }
        });
        MerchantServer.route("/historyData/queryHistoryData.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return statistic(r, ALL, "His");
            }
        });
        MerchantServer.route("/memberCount/getMemDateNumber.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                Period p = ymd(r);
                int n = 0;
                for (MemberApi.Member m : MemberApi.MEMBERS.values()) {
                    if (m.merchantID.equals(MemberApi.merchantOf(r)) && p.in(m.joinDate)) {
                        n++;
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("memCount", String.valueOf(n));
                return o;
            }
        });
        MerchantServer.route("/memberCount/queryMemInfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                boolean all = "1".equals(r.s("all")) || "true".equals(r.s("all")); // the screen sends all=1
                Period p = all ? ALL : ymd(r);
                long minAmount = r.s("consumeAmount").trim().isEmpty() || all ? 0 : MemberApi.fen(r.s("consumeAmount"));
                int minCount = all ? 0 : r.i("consumeCount", 0);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (MemberApi.Member m : MemberApi.MEMBERS.values()) {
                    if (!m.merchantID.equals(mer)) {
                        continue;
                    }
                    long sum = 0;
                    int count = 0;
                    for (MemberApi.Consumption c : MemberApi.CONSUMPTIONS) {
                        if (c.memberID.equals(m.memID) && !c.refunded && p.in(c.date)) {
                            sum += c.pay;
                            count++;
                        }
                    }
                    if ((all || count > 0) && sum >= minAmount && count >= minCount) {
                        JsonObject o = new JsonObject();
                        o.addProperty("userAlias", m.alias == null || m.alias.isEmpty() ? m.realName : m.alias);
                        o.addProperty("cellPhone", m.phone);
                        o.addProperty("consumeAmount", MemberApi.yuan(sum));
                        o.addProperty("consumeCount", String.valueOf(count));
                        rows.add(o);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("2", "暂无数据");
                }
                return MemberApi.page(MerchantServer.reply("1", "查询成功"), "data", rows, r);
            }
        });
        MerchantServer.route("/merchant/vcReport/getVCDateCount.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                Period p = ymd(r);
                int cards = 0;
                for (ValueCardApi.Card c : ValueCardApi.CARDS.values()) {
                    ValueCardApi.Template t = ValueCardApi.TEMPLATES.get(c.templateID);
                    if (t != null && t.merchantID.equals(mer) && p.in(c.created)) {
                        cards++;
                    }
                }
                long sum = 0;
                for (JsonObject tr : ValueCardApi.TRANS) {
                    if (MemberApi.str(tr, "merchantID").equals(mer) && "充值".equals(MemberApi.str(tr, "transType"))
                            && "1".equals(MemberApi.str(tr, "cardType"))) { // amount cards
                        try {
                            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(MemberApi.str(tr, "transDate"));
                            if (p.in(d)) {
                                sum += MemberApi.fen(MemberApi.str(tr, "amount"));
                            }
                        } catch (java.text.ParseException e) {
                            // not counted
                        }
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("vcCount", String.valueOf(cards));
                o.addProperty("vcSum", MemberApi.yuan(sum));
                return o;
            }
        });
    }
}
