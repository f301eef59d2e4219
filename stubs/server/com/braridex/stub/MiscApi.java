// Stand-in for the rest of the merchant platform's endpoints (test side): sub-accounts, SMS codes for the
// bank-card screen, location, app version, push token, feedback, loan requests, credit cards, bank lookups,
// staff, shop information and pictures, reference data (cities and districts, landmarks, industries, bank
// branches) handed in by the test, and the bill-payment server (/CreditCardPayment) that charges the paying card
// at the acquirer host.
// Part of the replacement server MerchantServer (same data lock, same reply shapes).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class MiscApi {

    private MiscApi() {
    }

    static final List<JsonObject> FEEDBACK = new ArrayList<JsonObject>();
    static final List<JsonObject> LOANS = new ArrayList<JsonObject>();
    static final Map<String, JsonObject> LOCATIONS = new LinkedHashMap<String, JsonObject>();
    static final Map<String, String> DEVICE_TOKENS = new LinkedHashMap<String, String>();
    static final Map<String, JsonObject> CREDIT_CARDS = new LinkedHashMap<String, JsonObject>(); // userId|cardNo
    static final Map<String, String[]> BINS = new LinkedHashMap<String, String[]>();               // bin -> bank, line, img
    static final Map<String, JsonObject> STAFF = new LinkedHashMap<String, JsonObject>();
    static final Map<String, JsonObject> SHOP_INFO = new LinkedHashMap<String, JsonObject>();
    static final Map<String, List<String>> AREAS = new LinkedHashMap<String, List<String>>();     // city -> areas
    static final Map<String, List<String>> LANDMARKS = new LinkedHashMap<String, List<String>>(); // city|area -> names
    static final Map<String, List<String[]>> INDUSTRIES = new LinkedHashMap<String, List<String[]>>(); // group -> id, name
    static final List<String[]> BRANCHES = new ArrayList<String[]>();  // bankType, city, county, code, name
    static final Map<String, Long> BILLS = new LinkedHashMap<String, Long>();          // type|number -> owed fen
    static final Map<String, String[]> CARD_BILLS = new LinkedHashMap<String, String[]>(); // cardNo -> due, total, min
    static final List<JsonObject> BILL_PAYMENTS = new ArrayList<JsonObject>();
    static final Map<String, List<JsonObject>> LIFE_RECORDS = new LinkedHashMap<String, List<JsonObject>>();
    private static volatile String[] version; // version, desc, path
    private static volatile String announcement;
    private static final AtomicInteger SEQ = new AtomicInteger(90000);

    static void reset() {
        FEEDBACK.clear();
        LOANS.clear();
        LOCATIONS.clear();
        DEVICE_TOKENS.clear();
        CREDIT_CARDS.clear();
        BINS.clear();
        STAFF.clear();
        SHOP_INFO.clear();
        AREAS.clear();
        LANDMARKS.clear();
        INDUSTRIES.clear();
        BRANCHES.clear();
        BILLS.clear();
        CARD_BILLS.clear();
        BILL_PAYMENTS.clear();
        QUOTES.clear();
        LIFE_RECORDS.clear();
        version = null;
        announcement = null;
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Publishes an app version (queryVersion.do) whose package the server serves at the returned URL. */
    public static String publishVersion(String versionName, String desc, byte[] apk) {
        String path = "/download/android/app-" + versionName + ".apk";
        MerchantServer.putFile(path, apk);
        version = new String[] {versionName, desc, "http://www.site.example" + path};
        return version[2];
    }

    /** Sets a field of a merchant's shop profile (as the platform holds it, e.g. city or industry). */
    public static void setShopInfo(String merchantID, String key, String value) {
        synchronized (MerchantServer.lock()) {
            shop(MerchantServer.byId(merchantID)).addProperty(key, value);
        }
    }

    /** A field of a merchant's shop profile. */
    public static String shopInfo(String merchantID, String key) {
        synchronized (MerchantServer.lock()) {
            return MemberApi.str(shop(MerchantServer.byId(merchantID)), key);
        }
    }

    /** The position a merchant last reported (longitude, latitude), or null. */
    public static JsonObject location(String merchantID) {
        synchronized (MerchantServer.lock()) {
            JsonObject o = LOCATIONS.get(merchantID);
            return o == null ? null : o.deepCopy();
        }
    }

    /** A staff member of a merchant (as entered earlier); returns its empId. */
    public static String addStaff(String merchantID, String name, String position, String phone) {
        synchronized (MerchantServer.lock()) {
            String id = String.valueOf(SEQ.incrementAndGet());
            JsonObject e = new JsonObject();
            e.addProperty("empId", id);
            e.addProperty("memCode", "E" + id);
            e.addProperty("merId", merchantID);
            e.addProperty("name", name);
            e.addProperty("position", position);
            e.addProperty("phone", phone);
            STAFF.put(id, e);
            return id;
        }
    }

    /** The staff of a merchant, each as the server holds it (empId, name, position, phone). */
    public static List<JsonObject> staff(String merchantID) {
        synchronized (MerchantServer.lock()) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject e : STAFF.values()) {
                if (MemberApi.str(e, "merId").equals(merchantID)) {
                    out.add(e.deepCopy());
                }
            }
            return out;
        }
    }

    public static void setAnnouncement(String text) {
        announcement = text;
    }

    /** A card BIN the bank directory knows: bank name, payment line (CNAPS) and logo URL. */
    public static void addBankBin(String bin, String bankName, String paymentLine, String logoUrl) {
        synchronized (MerchantServer.lock()) {
            BINS.put(bin, new String[] {bankName, paymentLine, logoUrl});
        }
    }

    public static void addDistricts(String city, String... areas) {
        synchronized (MerchantServer.lock()) {
            List<String> l = new ArrayList<String>();
            for (String a : areas) {
                l.add(a);
            }
            AREAS.put(city, l);
        }
    }

    public static void addLandmarks(String city, String area, String... names) {
        synchronized (MerchantServer.lock()) {
            List<String> l = new ArrayList<String>();
            for (String a : names) {
                l.add(a);
            }
            LANDMARKS.put(city + "|" + area, l);
        }
    }

    /** An industry a shop can be of (queryIndustryType.do), under its group (e.g. 餐饮美食). */
    public static void addIndustry(String group, String id, String name) {
        synchronized (MerchantServer.lock()) {
            List<String[]> l = INDUSTRIES.get(group);
            if (l == null) {
                l = new ArrayList<String[]>();
                INDUSTRIES.put(group, l);
            }
            l.add(new String[] {id, name});
        }
    }

    public static void addBankBranch(String bankType, String city, String county, String bankCode, String bankName) {
        synchronized (MerchantServer.lock()) {
            BRANCHES.add(new String[] {bankType, city, county, bankCode, bankName});
        }
    }

    /** What a phone number ("phone"), water ("water") or gas ("gas") account owes, in fen. */
    public static void setBill(String type, String number, long owedFen) {
        synchronized (MerchantServer.lock()) {
            BILLS.put(type + "|" + number, owedFen);
        }
    }

    /** A credit card's bill: due day, total and minimum (yuan text). */
    public static void setCreditCardBill(String cardNo, String dueDay, String total, String min) {
        synchronized (MerchantServer.lock()) {
            CARD_BILLS.put(cardNo, new String[] {dueDay, total, min});
        }
    }

    public static List<JsonObject> billPayments() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<JsonObject>(BILL_PAYMENTS);
        }
    }

    /** A bill-payment record of a merchant as queryTrans.do / queryLatestUserNo.do list it. */
    public static void addLifeRecord(String merchantID, String type, String userNo, String cardNo, String amount) {
        synchronized (MerchantServer.lock()) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("transType", type);
            o.addProperty("userNo", userNo);
            o.addProperty("details", userNo);
            o.addProperty("cardNo", cardNo);
            o.addProperty("amount", amount);
            o.addProperty("date", MemberApi.stamp(new Date()));
            List<JsonObject> l = LIFE_RECORDS.get(merchantID);
            if (l == null) {
                l = new ArrayList<JsonObject>();
                LIFE_RECORDS.put(merchantID, l);
            }
            l.add(0, o);
        }
    }

    public static List<JsonObject> feedback() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<JsonObject>(FEEDBACK);
        }
    }

    public static List<JsonObject> loanRequests() {
        synchronized (MerchantServer.lock()) {
            return new ArrayList<JsonObject>(LOANS);
        }
    }

    // ------------------------------------------------------------------ routes

    static void install() {
        MerchantServer.route("/merchant/adduser.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant parent = MerchantServer.byId(r.s("merchantID"));
                String phone = r.s("phone").trim();
                String pwd = r.s("password");
                if (parent == null || !phone.matches("\\d{11}") || pwd.length() < 6 || pwd.length() > 18) {
                    return MerchantServer.reply("2", "添加失败");
                }
                if (MerchantServer.byPhone(phone) != null) {
                    return MerchantServer.reply("3", "该手机号已注册");
                }
                String id = MerchantServer.addMerchant(phone, pwd,
                        r.s("merchantName").isEmpty() ? parent.merchantName : r.s("merchantName"), parent.mid);
                MerchantServer.Merchant sub = MerchantServer.byPhone(phone);
                sub.parentID = parent.merchantID;
                sub.permission = "";
                JsonObject o = MerchantServer.reply("1", "添加成功");
                o.addProperty("merchantID", id);
                return o;
            }
        });
        MerchantServer.route("/merEmployee/queryEmployeeMenu.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant m = MerchantServer.byPhone(r.s("loginName"));
                if (m == null) {
                    return MerchantServer.reply("2", "用户不存在");
                }
                if (m.parentID == null || m.parentID.isEmpty()) {
                    return MerchantServer.reply("3", "主账号");
                }
                JsonArray data = new JsonArray();
                for (String p : m.permission.split("\\|")) {
                    if (!p.isEmpty()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("text", p);
                        o.add("children", new JsonArray());
                        data.add(o);
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("data", data);
                return o;
            }
        });
        MerchantServer.route("/captcha/getCaptcha.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String phone = r.s("phone").trim();
                if (!phone.matches("\\d{11}")) {
                    return MerchantServer.reply("1", "手机号格式不正确");
                }
                MerchantServer.sendCode("captcha", phone, "0");
                return MerchantServer.reply("0", "验证码已发送");
            }
        });
        MerchantServer.route("/migrateMpos/checkCaptcha.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (MerchantServer.takeCode("captcha", r.s("phone").trim(), r.s("validateCode"))) {
                    return MerchantServer.reply("0", "验证成功");
                }
                return MerchantServer.reply("1", "验证码错误");
            }
        });
        MerchantServer.route("/merchant/setLocation.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (MerchantServer.byId(r.s("merchantID")) == null) {
                    return MerchantServer.reply("2", "商户不存在");
                }
                LOCATIONS.put(r.s("merchantID"), r.p.deepCopy());
                return MerchantServer.reply("1", "上传成功");
            }
        });
        MerchantServer.route("/migrateMpos/queryVersion.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String[] v = version;
                if (v == null) {
                    return MerchantServer.reply("1", "暂无版本信息");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.addProperty("apkversion", v[0]);
                o.addProperty("versionDesc", v[1]);
                o.addProperty("url", v[2]);
                return o;
            }
        });
        MerchantServer.route("/umeng/keepDeviceToken.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                DEVICE_TOKENS.put(r.s("userId"), r.s("deviceToken"));
                return MerchantServer.reply("1", "保存成功");
            }
        });
        MerchantServer.route("/migrateMpos/crashFeedBack.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (r.s("feedback_info").trim().isEmpty()) {
                    return MerchantServer.reply("2", "反馈内容为空");
                }
                JsonObject rec = r.p.deepCopy();
                JsonArray pics = new JsonArray();
                for (StubRequest.Part part : r.files.values()) {
                    String path = "/CubeMPOSConsole/upload/feedback/" + SEQ.incrementAndGet() + "-" + part.name;
                    MerchantServer.putFile(path, part.data);
                    pics.add(path);
                }
                rec.add("files", pics);
                FEEDBACK.add(rec);
                return MerchantServer.reply("1", "反馈成功");
            }
        });
        MerchantServer.route("/credit/sendEmail.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (r.s("name").trim().isEmpty() || !r.s("phone").trim().matches("\\d{11}")) {
                    return MerchantServer.reply("1", "信息不完整");
                }
                try {
                    if (Double.parseDouble(r.s("amount")) <= 0) {
                        return MerchantServer.reply("1", "金额不正确");
                    }
                } catch (NumberFormatException e) {
                    return MerchantServer.reply("1", "金额不正确");
                }
                LOANS.add(r.p.deepCopy());
                return MerchantServer.reply("0", "信息上传成功");
            }
        });
        // credit cards the merchant keeps for repayment reminders
        MerchantServer.route("/migrateMpos/queryCardList.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String user = r.s("userId");
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonObject> e : CREDIT_CARDS.entrySet()) {
                    if (e.getKey().startsWith(user + "|")) {
                        JsonObject c = e.getValue().deepCopy();
                        c.addProperty("daysLeft", daysLeft(MemberApi.str(c, "billingDate")));
                        a.add(c);
                    }
                }
                if (a.size() == 0) {
                    return MerchantServer.reply("1", "暂无信用卡");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("body", a);
                return o;
            }
        });
        MerchantServer.route("/migrateMpos/insertCreditCardInfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String user = r.s("userId");
                String card = r.s("cardNo").replace(" ", "");
                if (user.isEmpty() || !card.matches("\\d{13,19}")) {
                    return MerchantServer.reply("1", "卡号不正确");
                }
                if (CREDIT_CARDS.containsKey(user + "|" + card)) {
                    return MerchantServer.reply("2", "该卡已添加");
                }
                String[] bank = bin(card);
                JsonObject c = new JsonObject();
                c.addProperty("cardNo", card);
                c.addProperty("bankName", r.s("bankName"));
                c.addProperty("bankLogo", bank == null ? "" : bank[2]);
                c.addProperty("billingDate", r.s("billDay"));
                c.addProperty("paymentDay", r.s("paymentDay"));
                c.addProperty("expiryDate", r.s("expiryDate"));
                c.addProperty("userName", r.s("userName"));
                c.addProperty("cnaps", r.s("cnaps"));
                c.addProperty("creditLimit", r.s("creditLimit"));
                CREDIT_CARDS.put(user + "|" + card, c);
                return MerchantServer.reply("0", "添加成功");
            }
        });
        MerchantServer.route("/migrateMpos/deleteCard.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String card = r.s("creditCardNo");
                for (String k : new ArrayList<String>(CREDIT_CARDS.keySet())) {
                    if (k.endsWith("|" + card)) {
                        CREDIT_CARDS.remove(k);
                        return MerchantServer.reply("0", "删除成功");
                    }
                }
                return MerchantServer.reply("1", "卡片不存在");
            }
        });
        MerchantServer.route("/bank/getBankPayline.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String[] b = bin(r.s("cardBin"));
                if (b == null) {
                    return MerchantServer.reply("1", "未识别的卡号");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.addProperty("paymentBank", b[0]);
                o.addProperty("paymentLine", b[1]);
                o.addProperty("paymentBankImg", b[2]);
                return o;
            }
        });
        MerchantServer.route("/bank/getIssuingBank.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                List<String> seen = new ArrayList<String>();
                for (String[] b : BINS.values()) {
                    if (!seen.contains(b[0])) {
                        seen.add(b[0]);
                        JsonObject o = new JsonObject();
                        o.addProperty("paymentBank", b[0]);
                        o.addProperty("paymentLine", b[1]);
                        o.addProperty("paymentBankImg", b[2]);
                        a.add(o);
                    }
                }
                if (a.size() == 0) {
                    return MerchantServer.reply("1", "暂无数据");
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("data", a);
                return o;
            }
        });

        // ---------------------------------------------------------- staff
        MerchantServer.route("/employee/query.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mer = MemberApi.merchantOf(r);
                String search = r.s("search").trim();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject e : STAFF.values()) {
                    if (MemberApi.str(e, "merId").equals(mer) && (search.isEmpty()
                            || MemberApi.str(e, "name").contains(search) || MemberApi.str(e, "position").contains(search)
                            || MemberApi.str(e, "phone").contains(search))) {
                        rows.add(e);
                    }
                }
                if (rows.isEmpty()) {
                    return MerchantServer.reply("1", "暂无员工");
                }
                return MemberApi.page(MerchantServer.reply("0", "查询成功"), "body", rows, r);
            }
        });
        MerchantServer.route("/employee/manage.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String type = r.s("type");
                String mer = MemberApi.merchantOf(r);
                if ("3".equals(type)) {
                    return STAFF.remove(r.s("empId")) == null ? MerchantServer.reply("1", "员工不存在")
                            : MerchantServer.reply("0", "删除成功");
                }
                String name = r.s("name").trim();
                String phone = r.s("phone").trim();
                if (name.isEmpty() || !phone.matches("\\d{11}") || MerchantServer.byId(mer) == null) {
                    return MerchantServer.reply("1", "员工信息不完整");
                }
                for (JsonObject e : STAFF.values()) {
                    if (MemberApi.str(e, "merId").equals(mer) && MemberApi.str(e, "phone").equals(phone)
                            && !MemberApi.str(e, "empId").equals(r.s("empId"))) {
                        return MerchantServer.reply("2", "该手机号的员工已存在");
                    }
                }
                JsonObject e;
                if ("1".equals(type)) {
                    e = new JsonObject();
                    String id = String.valueOf(SEQ.incrementAndGet());
                    e.addProperty("empId", id);
                    e.addProperty("memCode", "E" + id);
                    e.addProperty("merId", mer);
                    STAFF.put(id, e);
                } else if ("2".equals(type)) {
                    e = STAFF.get(r.s("empId"));
                    if (e == null) {
                        return MerchantServer.reply("1", "员工不存在");
                    }
                } else {
                    return MerchantServer.reply("1", "操作类型不正确");
                }
                e.addProperty("name", name);
                e.addProperty("phone", phone);
                e.addProperty("position", r.s("position"));
                return MerchantServer.reply("0", "保存成功");
            }
        });

        // ---------------------------------------------------------- shop information
        MerchantServer.route("/merchant/queryInfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant m = MerchantServer.byId(MemberApi.merchantOf(r));
                if (m == null) {
                    return MerchantServer.reply("2", "商户不存在");
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("MerchantInfo", shop(m).deepCopy());
                return o;
            }
        });
        MerchantServer.route("/merchant/addInfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant m = MerchantServer.byId(r.any("id", "merchantID", "merchantId"));
                if (m == null) {
                    return MerchantServer.reply("2", "商户不存在");
                }
                if (r.s("merchantName").trim().isEmpty()) {
                    return MerchantServer.reply("3", "商户名称不能为空");
                }
                JsonObject info = shop(m);
                for (String k : new String[] {"merchantName", "contacterName", "contacterPhone", "qq", "landmark",
                    "merInfoDetail", "address", "memRules", "city", "industryType", "industryTypeId"}) {
                    if (r.p.has(k)) {
                        info.addProperty(k, r.s(k));
                    }
                }
                m.merchantName = r.s("merchantName").trim();
                return MerchantServer.reply("1", "保存成功");
            }
        });
        MerchantServer.Route picture = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                boolean licence = r.path.endsWith("modifyBusinessLicence.do");
                MerchantServer.Merchant m = MerchantServer.byId(r.any("merchanId", "merchantid", "merchantId", "merchantID"));
                if (m == null || r.files.isEmpty()) {
                    return MerchantServer.reply("2", "上传失败");
                }
                String path = "/CubeCoreConsole/upload/" + (licence ? "licence/" : "shop/") + m.merchantID + ".png";
                MerchantServer.putFile(path, r.files.values().iterator().next().data);
                shop(m).addProperty(licence ? "businessLicence" : "merchantPhoto", "http://www.merchant-console.example" + path);
                return MerchantServer.reply("1", "上传成功");
            }
        };
        MerchantServer.route("/MerchantNotice/updateImage.do", picture);
        MerchantServer.route("/merchant/modifyBusinessLicence.do", picture);
        MerchantServer.route("/MerchantNotice/queryHYBAnnouncement.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                if (announcement == null) {
                    return MerchantServer.reply("2", "暂无公告");
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.addProperty("data", announcement);
                return o;
            }
        });

        // ---------------------------------------------------------- reference data
        // the cities are those whose districts were handed in (addDistricts)
        MerchantServer.route("/parameterQuery/queryCity.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (String city : AREAS.keySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cityArry", city);
                    a.add(o);
                }
                return rows(a, "1", "data");
            }
        });
        MerchantServer.route("/parameterQuery/queryIndustryType.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (Map.Entry<String, List<String[]>> g : INDUSTRIES.entrySet()) {
                    JsonArray children = new JsonArray();
                    List<String[]> industries = new ArrayList<String[]>(g.getValue());
                    industries.add(0, new String[] {"", "请选择："}); // the app shows a group's first row as its header
                    for (String[] x : industries) {
                        JsonObject c = new JsonObject();
                        c.addProperty("ID", x[0]);
                        c.addProperty("industryName", x[1]);
                        c.addProperty("parentID", g.getKey());
                        children.add(c);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("flag", g.getKey());
                    o.add("data", children);
                    a.add(o);
                }
                return rows(a, "1", "data");
            }
        });
        MerchantServer.route("/parameterQuery/queryArea.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return strings(AREAS.get(r.s("cityName")), "1", "data");
            }
        });
        MerchantServer.route("/parameterQuery/getLandmark.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject o = strings(LANDMARKS.get(r.s("cityName") + "|" + r.s("areaName")), "1", "data");
                // none: "1" with an empty data, on which DistrictActivity clears the previous district's landmarks
                if (!o.has("data")) {
                    o = MerchantServer.reply("1", "暂无数据");
                    o.add("data", new JsonArray());
                }
                return o;
            }
        });
        MerchantServer.route("/parameterQuery/getCityProvince.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<String> banks = new ArrayList<String>();
                for (String[] b : BRANCHES) {
                    if (!banks.contains(b[0])) {
                        banks.add(b[0]);
                    }
                }
                return strings(banks, "0", "bank");
            }
        });
        MerchantServer.route("/parameterQuery/queryBankInfo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonArray a = new JsonArray();
                for (String[] b : BRANCHES) {
                    if (b[0].equals(r.s("bankType")) && b[1].equals(r.s("bankCity"))
                            && (r.s("bankCounty").isEmpty() || b[2].contains(r.s("bankCounty")))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("bankCode", b[3]);
                        o.addProperty("bankName", b[4]);
                        a.add(o);
                    }
                }
                JsonObject o = MerchantServer.reply("1", "查询成功");
                o.add("data", a);
                return o;
            }
        });

        // ---------------------------------------------------------- bill payments (便民)
        MerchantServer.route("/CreditCardPayment", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                return billPayment(r);
            }
        });
        MerchantServer.route("/migrateMpos/queryLatestUserNo.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> l = LIFE_RECORDS.get(r.s("userId"));
                if (l == null || l.isEmpty()) {
                    return MerchantServer.reply("1", "暂无缴费记录");
                }
                JsonArray a = new JsonArray();
                List<String> seen = new ArrayList<String>();
                for (JsonObject x : l) {
                    String k = MemberApi.str(x, "transType") + "|" + MemberApi.str(x, "userNo");
                    if (!seen.contains(k)) {
                        seen.add(k);
                        a.add(x);
                    }
                }
                JsonObject o = MerchantServer.reply("0", "查询成功");
                o.add("array", a);
                return o;
            }
        });
        MerchantServer.route("/migrateMpos/queryTrans.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                List<JsonObject> l = LIFE_RECORDS.get(r.s("userId"));
                if (l == null || l.isEmpty()) {
                    return MerchantServer.reply("1", "暂无缴费记录");
                }
                return MemberApi.page(MerchantServer.reply("0", "查询成功"), "array", l, r);
            }
        });
    }

    private static JsonObject shop(MerchantServer.Merchant m) {
        JsonObject info = SHOP_INFO.get(m.merchantID);
        if (info == null) {
            info = new JsonObject();
            for (String k : new String[] {"contacterName", "contacterPhone", "qq", "landmark", "city", "industryType",
                "merInfoDetail", "address", "memRules", "businessLicence", "merchantPhoto", "industryTypeId"}) {
                info.addProperty(k, "");
            }
            info.addProperty("contacterPhone", m.loginName);
            info.addProperty("id", m.merchantID);
            SHOP_INFO.put(m.merchantID, info);
        }
        info.addProperty("merchantName", m.merchantName);
        return info;
    }

    private static JsonObject strings(List<String> l, String okStatus, String key) {
        JsonArray a = new JsonArray();
        for (String s : l == null ? new ArrayList<String>() : l) {
            a.add(s);
        }
        return rows(a, okStatus, key);
    }

    private static JsonObject rows(JsonArray a, String okStatus, String key) {
        if (a.size() == 0) {
            return MerchantServer.reply("2", "暂无数据");
        }
        JsonObject o = MerchantServer.reply(okStatus, "查询成功");
        o.add(key, a);
        return o;
    }

    static String[] bin(String card) {
        String best = null;
        for (String b : BINS.keySet()) {
            if (card.startsWith(b) && (best == null || b.length() > best.length())) {
                best = b;
            }
        }
        return best == null ? null : BINS.get(best);
    }

    private static String daysLeft(String billDay) {
        try {
            int day = Integer.parseInt(billDay.trim());
            Calendar c = Calendar.getInstance();
            int today = c.get(Calendar.DAY_OF_MONTH);
            int left = day >= today ? day - today : c.getActualMaximum(Calendar.DAY_OF_MONTH) - today + day;
            return String.valueOf(left);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The bill-payment server: queries what is owed, and pays it by debiting the paying card at the acquirer. */
    private static JsonObject billPayment(StubRequest r) {
        String t = r.s("trans_type");
        if ("phone_bill".equals(t)) {
            String phone = r.s("phone_no").trim();
            long fen = (long) Double.parseDouble(r.s("amount").isEmpty() ? "0" : r.s("amount"));
            if (!phone.matches("1\\d{10}") || fen <= 0) {
                return MerchantServer.reply("1", "手机号或金额不正确");
            }
            return quote(MemberApi.yuan(fen), "phone|" + phone, phone.substring(0, 7));
        }
        if ("water_bill".equals(t) || "gas_bill".equals(t)) {
            String type = t.startsWith("water") ? "water" : "gas";
            Long owed = BILLS.get(type + "|" + r.s("user_no").trim());
            if (owed == null) {
                return MerchantServer.reply("1", "未查询到该户号");
            }
            if (owed <= 0) {
                return MerchantServer.reply("2", "该户号暂无欠费");
            }
            return quote(MemberApi.yuan(owed), type + "|" + r.s("user_no").trim(), "");
        }
        if ("credit_card_bill".equals(t)) {
            String[] b = CARD_BILLS.get(r.s("cardNo").trim());
            if (b == null) {
                return MerchantServer.reply("1", "未查询到账单");
            }
            JsonObject body = new JsonObject();
            body.addProperty("paymentDueDay", b[0]);
            body.addProperty("total_amount", b[1]);
            body.addProperty("min_amount", b[2]);
            body.addProperty("pay_amount", b[1]);
            JsonObject o = MerchantServer.reply("0", "查询成功");
            o.add("body", body);
            return o;
        }
        if (t.endsWith("_payment")) {
            String pan = r.s("card_no").trim();
            if (pan.isEmpty() && r.s("card_track").contains("=")) {
                pan = r.s("card_track").split("=")[0];
            }
            long fen;
            String key = r.s("trans_key");
            if ("credit_card_payment".equals(t)) {
                fen = (long) Double.parseDouble(r.s("amount").isEmpty() ? "0" : r.s("amount"));
                if (!CARD_BILLS.containsKey(r.s("credit_card_no").trim())) {
                    return MerchantServer.reply("1", "未查询到账单");
                }
            } else {
                if (!QUOTES.containsKey(key)) {
                    return MerchantServer.reply("1", "订单已失效，请重新查询");
                }
                fen = MemberApi.fen(r.s("act_amount"));
                if (!QUOTES.get(key)[0].equals(r.s("act_amount"))) {
                    return MerchantServer.reply("1", "金额不符");
                }
            }
            String rc = AcquirerHost.debit(pan, fen);
            if (!"00".equals(rc)) {
                return MerchantServer.reply("1", "扣款失败(" + rc + ")");
            }
            String[] quoted = QUOTES.remove(key);
            if (quoted != null && BILLS.containsKey(quoted[1])) {
                BILLS.put(quoted[1], 0L);
            }
            if ("credit_card_payment".equals(t)) {
                CARD_BILLS.remove(r.s("credit_card_no").trim());
            }
            JsonObject rec = r.p.deepCopy();
            rec.remove("password");
            rec.remove("card_track");
            rec.addProperty("paid_fen", fen);
            rec.addProperty("date", MemberApi.stamp(new Date()));
            BILL_PAYMENTS.add(rec);
            return MerchantServer.reply("0", "缴费成功");
        }
        return MerchantServer.reply("1", "不支持的交易类型");
    }

    static final Map<String, String[]> QUOTES = new LinkedHashMap<String, String[]>(); // trans_key -> act_amount, bill

    private static JsonObject quote(String actAmount, String bill, String location) {
        String key = "TK" + SEQ.incrementAndGet();
        QUOTES.put(key, new String[] {actAmount, bill});
        JsonObject body = new JsonObject();
        body.addProperty("act_amount", actAmount);
        body.addProperty("trans_key", key);
        body.addProperty("location_code", location);
        JsonObject o = MerchantServer.reply("0", "查询成功");
        o.add("body", body);
        return o;
    }
}
