// Stand-in for the acquirer's reconciliation server (/HrtApp/phone, test side): the session that
// phoneUser_login.action opens (a cookie; the later requests carry no MID), and the figures the
// reconciliation screens read, all counted from the sales the ISO8583 host (AcquirerHost) approved:
// unsettled amount, today's settlement, today's count, day/month/year series, real-time and history lists,
// receipts to upload and the risk trades the acquirer flagged (flagRisk) until their receipts are uploaded.
// Paths are those of the app's string resources. Part of the replacement server (same data lock).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class ReconApi {

    private ReconApi() {
    }

    static final Map<String, String> SESSIONS = new LinkedHashMap<String, String>(); // session id -> mid
    static final Map<String, List<String>> UPLOADED = new LinkedHashMap<String, List<String>>(); // pkid -> paths
    static final Map<String, Boolean> RISK = new LinkedHashMap<String, Boolean>(); // rrn -> risk receipts uploaded

    static final List<String[]> NOTICES = new ArrayList<String[]>(); // text, time

    static void reset() {
        SESSIONS.clear();
        UPLOADED.clear();
        RISK.clear();
        NOTICES.clear();
    }

    /** A notice the acquirer publishes to its merchants (account_notice). */
    public static void addAccountNotice(String text) {
        synchronized (MerchantServer.lock()) {
            NOTICES.add(new String[] {text, MemberApi.stamp(new java.util.Date())});
        }
    }

    private static int sales = 500000;

    /**
     * A card sale the acquirer approved on another of the merchant's terminals {@code daysAgo} days ago
     * (a record of the host, as the reconciliation figures count it); returns its RRN.
     */
    public static String addSale(String mid, String tid, String pan, long fen, int daysAgo) {
        synchronized (MerchantServer.lock()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -daysAgo);
            String rrn = String.format("%012d", ++sales);
            AcquirerHost.TXNS.add(new AcquirerHost.Txn("sale", tid, mid, pan, fen, String.format("%06d", sales % 1000000),
                    "000001", rrn, String.format("%06d", sales % 1000000),
                    new SimpleDateFormat("MMdd", Locale.US).format(c.getTime()),
                    new SimpleDateFormat("HHmmss", Locale.US).format(c.getTime())));
            return rrn;
        }
    }

    /**
     * The acquirer's risk control flags a transaction (风险交易): the merchant is to upload its receipt and card
     * pictures through the risk-receipt upload.
     */
    public static void flagRisk(String rrn) {
        synchronized (MerchantServer.lock()) {
            RISK.put(rrn, false);
        }
    }

    /** The receipt pictures uploaded for a transaction (its PKID is the host's RRN). */
    public static List<String> receiptPictures(String pkid) {
        synchronized (MerchantServer.lock()) {
            List<String> l = UPLOADED.get(pkid);
            return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
        }
    }

    /** The MID of a request: its "mid" field, else the session of its cookie. */
    static String midOf(StubRequest r) {
        String mid = r.s("mid");
        if (!mid.isEmpty()) {
            return mid;
        }
        String sid = r.cookies.get("JSESSIONID");
        return sid == null ? null : SESSIONS.get(sid);
    }

    static String login(StubRequest r, String mid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(sid, mid);
        r.setCookies.add("JSESSIONID=" + sid + "; Path=/");
        return sid;
    }

    private static JsonObject noSession() {
        return HrtAppApi.result(false, "会话已过期，请重新登录", null);
    }

    private static String year(AcquirerHost.Txn t) {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    private static String today() {
        return new SimpleDateFormat("MMdd", Locale.US).format(new java.util.Date());
    }

    private static List<AcquirerHost.Txn> txns(String mid) {
        List<AcquirerHost.Txn> l = new ArrayList<AcquirerHost.Txn>();
        for (AcquirerHost.Txn t : AcquirerHost.TXNS) {
            if (t.mid.equals(mid) && !t.reversed) {
                l.add(0, t);
            }
        }
        return l;
    }

    private static JsonObject row(AcquirerHost.Txn t) {
        JsonObject o = new JsonObject();
        String pan = t.pan.length() > 10 ? t.pan.substring(0, 6) + "******" + t.pan.substring(t.pan.length() - 4) : t.pan;
        o.addProperty("CARDPAN", pan);
        o.addProperty("TXNDAY", year(t) + t.date);
        o.addProperty("TXNDATE", year(t) + t.date + t.time);
        o.addProperty("TXNAMOUNT", MemberApi.yuan(t.amount));
        o.addProperty("PROCCODE", "sale".equals(t.type) ? "000000" : "200000");
        o.addProperty("MID", t.mid);
        o.addProperty("TID", t.tid);
        o.addProperty("PKID", t.rrn);
        o.addProperty("TXNTYPE", "sale".equals(t.type) ? (t.voided ? "消费(已撤销)" : "消费") : "撤销");
        o.addProperty("AUTHCODE", t.auth);
        o.addProperty("STAN", t.stan);
        o.addProperty("RRN", t.rrn);
        o.addProperty("RESPCODE", "00");
        o.addProperty("CBRAND", t.pan.startsWith("4") ? "VISA" : t.pan.startsWith("5") ? "MASTER" : "CUP");
        o.addProperty("IFUPLOAD", UPLOADED.containsKey(t.rrn) ? "1" : "0");
        o.addProperty("MINFO1", "");
        return o;
    }

    private static JsonObject rows(List<JsonObject> all, StubRequest r, String msg) {
        int page = Math.max(1, r.i("page", 1));
        int per = Math.max(1, r.i("rows", 10));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
            a.add(all.get(i));
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("total", all.size());
        obj.add("rows", a);
        return HrtAppApi.result(true, msg, obj);
    }

    /** Settled today: yesterday's sales (not voided), as the sales of past days are settled (T+1). */
    private static long settledToday(String mid) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("MMdd", Locale.US).format(c.getTime());
        long sum = 0;
        for (AcquirerHost.Txn t : txns(mid)) {
            if ("sale".equals(t.type) && !t.voided && yesterday.equals(t.date)) {
                sum += t.amount;
            }
        }
        return sum;
    }

    /** One page of the merchant's flagged risk trades whose risk receipts are not uploaded yet. */
    static JsonObject riskTrades(StubRequest r) {
        String mid = midOf(r);
        if (mid == null) {
            return noSession();
        }
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (AcquirerHost.Txn t : txns(mid)) {
            if (Boolean.FALSE.equals(RISK.get(t.rrn))) {
                all.add(row(t));
            }
        }
        return rows(all, r, "查询成功");
    }

    private static long unsettled(String mid) {
        long sum = 0;
        for (AcquirerHost.Txn t : txns(mid)) {
            if ("sale".equals(t.type) && !t.voided && today().equals(t.date)) {
                sum += t.amount;
            }
        }
        return sum;
    }

    /** Card sales per day (format MMdd) or month (MM) over the last count periods, newest first. */
    private static MerchantServer.Route lastPeriods(final int count, final String format, final int field) {
        return new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                List<String> keys = new ArrayList<String>();
                Calendar c = Calendar.getInstance();
                for (int i = 0; i < count; i++) {
                    keys.add(new SimpleDateFormat(format, Locale.US).format(c.getTime()));
                    c.add(field, -1);
                }
                return series(mid, new Bucket() {
                    @Override
                    public String of(AcquirerHost.Txn t) {
                        return t.date.substring(0, format.length()); // t.date is MMdd
                    }
                }, keys);
            }
        };
    }

    private interface Bucket {
        String of(AcquirerHost.Txn t);
    }

    private static JsonObject series(String mid, Bucket b, List<String> keys) {
        Map<String, Long> sums = new LinkedHashMap<String, Long>();
        for (String k : keys) {
            sums.put(k, 0L);
        }
        for (AcquirerHost.Txn t : txns(mid)) {
            String k = b.of(t);
            if ("sale".equals(t.type) && !t.voided && sums.containsKey(k)) {
                sums.put(k, sums.get(k) + t.amount);
            }
        }
        JsonArray a = new JsonArray();
        long max = 0;
        List<String> ordered = new ArrayList<String>(sums.keySet());
        for (int i = 0; i < ordered.size(); i++) { // newest first; the app reverses it for the chart
            JsonObject o = new JsonObject();
            o.addProperty("TXNDAY", ordered.get(i));
            o.addProperty("TXNAMOUNTALL", MemberApi.yuan(sums.get(ordered.get(i))));
            max = Math.max(max, sums.get(ordered.get(i)));
            a.add(o);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("total", a.size());
        obj.add("rows", a);
        JsonObject o = HrtAppApi.result(true, "查询成功", obj);
        o.addProperty("numberUnits", "元");
        o.addProperty("beiShu", Math.max(1, (max / 100 + 4) / 5));
        return o;
    }

    static void install() {
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_queryClearingData.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                HrtAppApi.MicroMerchant m = HrtAppApi.MICRO.get(mid);
                JsonObject o = new JsonObject();
                o.addProperty("RNAME", m == null ? mid : m.merName);
                long unsettled = unsettled(mid);
                o.addProperty("REALTIMEALLTXN", MemberApi.yuan(unsettled));
                o.addProperty("TXNAMOUNTSUM", MemberApi.yuan(unsettled));
                o.addProperty("SETTLETXNAMOUNTSUM", MemberApi.yuan(settledToday(mid)));
                JsonArray a = new JsonArray();
                a.add(o);
                return HrtAppApi.result(true, "查询成功", a);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_queryRealTimeCount.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                int n = 0;
                for (AcquirerHost.Txn t : txns(mid)) {
                    if (today().equals(t.date)) {
                        n++;
                    }
                }
                JsonObject o = HrtAppApi.result(true, "查询成功", null);
                o.addProperty("obj", String.valueOf(n));
                return o;
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_queryRealTimeData.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (AcquirerHost.Txn t : txns(mid)) {
                    if (today().equals(t.date)) {
                        all.add(row(t));
                    }
                }
                return rows(all, r, "查询成功");
            }
        });
        MerchantServer.Route history = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                String from;
                String to;
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Calendar c = Calendar.getInstance();
                if ("1".equals(r.s("code"))) {          // yesterday
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    from = f.format(c.getTime());
                    to = from;
                } else if ("2".equals(r.s("code"))) {   // the last week
                    to = f.format(c.getTime());
                    c.add(Calendar.DAY_OF_MONTH, -7);
                    from = f.format(c.getTime());
                } else {
                    from = StubRequest.day(r.s("startDay")).replace("-", "");
                    to = StubRequest.day(r.s("endDay")).replace("-", "");
                }
                String amount = r.s("txnAmount").trim();
                List<JsonObject> all = new ArrayList<JsonObject>();
                long sum = 0;
                for (AcquirerHost.Txn t : txns(mid)) {
                    String day = year(t) + t.date;
                    if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                            && (amount.isEmpty() || MemberApi.fen(amount) == t.amount)) {
                        all.add(row(t));
                        if ("sale".equals(t.type) && !t.voided) {
                            sum += t.amount;
                        }
                    }
                }
                JsonObject o = rows(all, r, "查询成功");
                o.addProperty("countTxnAmount", MemberApi.yuan(sum));
                return o;
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_queryHistoryData.action", history);
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_queryHistoryTrade.action", history);
        MerchantServer.route("/HrtApp/phone/phoneDynamicScan_queryDayData.action", lastPeriods(7, "MMdd", Calendar.DAY_OF_MONTH));
        MerchantServer.route("/HrtApp/phone/phoneDynamicScan_queryMonthData.action", lastPeriods(30, "MMdd", Calendar.DAY_OF_MONTH));
        MerchantServer.route("/HrtApp/phone/phoneDynamicScan_queryYearData.action", lastPeriods(12, "MM", Calendar.MONTH));
        // 排行 (Top 20): the acquirer's merchants by this month's card sales, largest first
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_queryTwentyThreeLights.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (midOf(r) == null) {
                    return noSession();
                }
                String month = new SimpleDateFormat("MM", Locale.US).format(new java.util.Date());
                final Map<String, Long> sums = new LinkedHashMap<String, Long>();
                for (AcquirerHost.Txn t : AcquirerHost.TXNS) {
                    if ("sale".equals(t.type) && !t.voided && !t.reversed && t.date.startsWith(month)) {
                        Long v = sums.get(t.mid);
                        sums.put(t.mid, (v == null ? 0 : v) + t.amount);
                    }
                }
                List<String> mids = new ArrayList<String>(sums.keySet());
                java.util.Collections.sort(mids, new java.util.Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return sums.get(b).compareTo(sums.get(a));
                    }
                });
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (String mid : mids.subList(0, Math.min(20, mids.size()))) {
                    HrtAppApi.MicroMerchant m = HrtAppApi.MICRO.get(mid);
                    JsonObject o = new JsonObject();
                    o.addProperty("TXNAMOUNT", MemberApi.yuan(sums.get(mid)));
                    o.addProperty("MID", mid);
                    o.addProperty("RNAME", m == null ? mid : m.merName);
                    all.add(o);
                }
                return rows(all, r, "查询成功");
            }
        });
        // 收款指标: today against yesterday
        MerchantServer.Route callOption = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                Calendar c = Calendar.getInstance();
                String today = new SimpleDateFormat("MMdd", Locale.US).format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, -1);
                String yesterday = new SimpleDateFormat("MMdd", Locale.US).format(c.getTime());
                long t = 0;
                long y = 0;
                for (AcquirerHost.Txn x : txns(mid)) {
                    if ("sale".equals(x.type) && !x.voided) {
                        if (today.equals(x.date)) {
                            t += x.amount;
                        } else if (yesterday.equals(x.date)) {
                            y += x.amount;
                        }
                    }
                }
                HrtAppApi.MicroMerchant m = HrtAppApi.MICRO.get(mid);
                JsonObject o = new JsonObject();
                o.addProperty("TODAYTRADING", MemberApi.yuan(t));
                o.addProperty("YESTERDAYTRADING", MemberApi.yuan(y));
                o.addProperty("GAINS", MemberApi.yuan(t - y));
                o.addProperty("MER_NAME", m == null ? mid : m.merName);
                List<JsonObject> all = new ArrayList<JsonObject>();
                all.add(o);
                return rows(all, r, "查询成功");
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneCallOption_queryRoseData.action", callOption);
        MerchantServer.route("/HrtApp/phone/phoneCallOption_queryDeclineData.action", callOption);
        // settlements: sales of past days are settled (T+1), one row a day
        MerchantServer.route("/HrtApp/phone/phoneSettleAccount_querySettleAccount.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                Map<String, Long> byDay = new LinkedHashMap<String, Long>();
                for (AcquirerHost.Txn t : txns(mid)) {
                    if ("sale".equals(t.type) && !t.voided && !today().equals(t.date)) {
                        String day = year(t) + t.date;
                        Long v = byDay.get(day);
                        byDay.put(day, (v == null ? 0 : v) + t.amount);
                    }
                }
                HrtAppApi.MicroMerchant m = HrtAppApi.MICRO.get(mid);
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (Map.Entry<String, Long> e : byDay.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("MID", mid);
                    o.addProperty("NOMNAMTALL", MemberApi.yuan(e.getValue()));
                    o.addProperty("RNAME", m == null ? mid : m.merName);
                    o.addProperty("SETTLEDATE", e.getKey());
                    all.add(o);
                }
                return rows(all, r, "查询成功");
            }
        });
        MerchantServer.Route settleDetail = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                boolean todayOnly = r.path.endsWith("queryTodaySettleAccount.action");
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (AcquirerHost.Txn t : txns(mid)) {
                    if ("sale".equals(t.type) && !t.voided && (todayOnly == today().equals(t.date))) {
                        JsonObject o = row(t);
                        o.addProperty("MNAMT", MemberApi.yuan(t.amount));
                        o.addProperty("PRFITS", MemberApi.yuan(t.amount));
                        o.addProperty("SCHEDULESETTLEDATE", todayOnly ? "" : year(t) + t.date);
                        all.add(o);
                    }
                }
                return rows(all, r, "查询成功");
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneSettleAccount_querySettleAccountDetail.action", settleDetail);
        MerchantServer.route("/HrtApp/phone/phoneSettleAccount_queryTodaySettleAccount.action", settleDetail);
        MerchantServer.route("/HrtApp/phone/phoneNotice_queryNotice.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (midOf(r) == null) {
                    return noSession();
                }
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (String[] n : NOTICES) {
                    JsonObject o = new JsonObject();
                    o.addProperty("msgDesc", n[0]);
                    o.addProperty("msgGetTime", n[1]);
                    all.add(0, o);
                }
                JsonObject o = rows(all, r, "查询成功");
                return o;
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneReceiptsUpload_saveReceiptsImg.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = midOf(r);
                if (mid == null) {
                    return noSession();
                }
                List<JsonObject> all = new ArrayList<JsonObject>();
                for (AcquirerHost.Txn t : txns(mid)) {
                    if ("sale".equals(t.type)) {
                        all.add(row(t));
                    }
                }
                return rows(all, r, "查询成功");
            }
        });
        MerchantServer.Route upload = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String pkid = r.any("pkid", "rrn");
                if (r.files.isEmpty()) {
                    return HrtAppApi.result(false, "请选择图片", null);
                }
                boolean known = false;
                for (AcquirerHost.Txn t : AcquirerHost.TXNS) {
                    known |= t.rrn.equals(pkid) || (t.stan.equals(r.s("stan")) && t.pan.equals(r.s("cardPan")));
                }
                if (!known) {
                    return HrtAppApi.result(false, "交易不存在", null);
                }
                List<String> l = UPLOADED.get(pkid);
                if (l == null) {
                    l = new ArrayList<String>();
                    UPLOADED.put(pkid, l);
                }
                for (StubRequest.Part p : r.files.values()) {
                    String path = "/HrtApp/upload/receipt/" + pkid + "-" + (l.size() + 1) + ".png";
                    MerchantServer.putFile(path, p.data);
                    l.add(path);
                }
                if (r.path.contains("RiskReceipts") && RISK.containsKey(pkid)) {
                    RISK.put(pkid, true);
                }
                return HrtAppApi.result(true, "上传成功", null);
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneReceiptsUpload_saveReceiptsImage.action", upload);
        MerchantServer.route("/HrtApp/phone/phoneReceiptsUpload_saveRiskReceiptsImg", upload);
        MerchantServer.route("/HrtApp/phone/phoneReceiptsUpload_saveRiskReceiptsImg2", upload);
    }
}
