// Stand-in for the acquirer's merchant-information server (/HrtApp, /merch; test side): form posts answered
// with {success, msg, obj}. Keeps the "micro merchant" record of each MID (legal person's name, ID number,
// settlement card) that the test hands in, checks a merchant's identity verification against it, answers
// the traditional-merchant (T0) state and binds a legacy terminal by its serial number.
// Part of the replacement server MerchantServer (same data lock).
package com.braridex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HrtAppApi {

    private HrtAppApi() {
    }

    /** The acquirer's record of a MID. */
    public static final class MicroMerchant {
        public final String mid;
        public volatile String bankAccName;
        public volatile String legalNum;
        public volatile String bankAccNo;
        public volatile String merName;
        public volatile boolean verified;
        /** Traditional-merchant change state: "" none, "Z" pending, "K" returned, "Y" approved. */
        public volatile String t0Status = "";
        public volatile String t0Text = "";
        public volatile String autoToAsset = "0";

        MicroMerchant(String mid) {
            this.mid = mid;
        }
    }

    static final Map<String, MicroMerchant> MICRO = new LinkedHashMap<String, MicroMerchant>();

    static void reset() {
        MICRO.clear();
    }

    /** Hands in the acquirer's record of a MID: the legal person's name and ID number and the settlement card. */
    public static MicroMerchant setMicroMerchant(String mid, String bankAccName, String legalNum, String bankAccNo,
                                                 String merName) {
        synchronized (MerchantServer.lock()) {
            MicroMerchant m = new MicroMerchant(mid);
            m.bankAccName = bankAccName;
            m.legalNum = legalNum;
            m.bankAccNo = bankAccNo;
            m.merName = merName;
            MICRO.put(mid, m);
            return m;
        }
    }

    public static MicroMerchant microMerchant(String mid) {
        synchronized (MerchantServer.lock()) {
            return MICRO.get(mid);
        }
    }

    static JsonObject result(boolean success, String msg, JsonElement obj) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        if (obj != null) {
            o.add("obj", obj);
        }
        return o;
    }

    static void install() {
        MerchantServer.route("/HrtApp/phone/phoneUser_login.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("loginName"));
                if (m == null) {
                    return result(false, "商户不存在", null);
                }
                JsonObject obj = new JsonObject();
                boolean m35 = false;
                for (MerchantServer.Terminal t : MerchantServer.terminalsOf(m.mid)) {
                    m35 |= "M35".equals(deviceType(t.posSN));
                }
                obj.addProperty("isM35", m35 ? 1 : 0);
                return result(true, "登录成功", obj);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_queryMicroMerchantInfo.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("mid"));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                JsonObject row = new JsonObject();
                row.addProperty("bankAccName", m.bankAccName);
                row.addProperty("legalNum", m.legalNum);
                row.addProperty("bankAccNo", m.bankAccNo);
                row.addProperty("mid", m.mid);
                JsonArray rows = new JsonArray();
                rows.add(row);
                JsonObject obj = new JsonObject();
                obj.addProperty("total", 1);
                obj.add("rows", rows);
                return result(true, "查询成功", obj);
            }
        });
        MerchantServer.route("/HrtApp/sysAdmin/merchantAuthenticity_addMerchantAuthInfo.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("mid"));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                if (!m.bankAccName.equals(r.s("bankAccName").trim()) || !m.legalNum.equals(r.s("legalNum").trim())) {
                    return result(false, "姓名或身份证号不一致", null);
                }
                if (m.bankAccNo != null && !m.bankAccNo.isEmpty() && !m.bankAccNo.equals(r.s("bankAccNo").trim())) {
                    return result(false, "银行卡与结算卡不一致", null);
                }
                if (!r.s("accnoExpdate").matches("\\d{6}")) {
                    return result(false, "卡有效期不正确", null);
                }
                m.verified = true;
                return result(true, "认证成功", null);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_serachMerchantInfoMid.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("mid"));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                JsonObject o = result(true, "查询成功", null);
                o.addProperty("obj", "https://merch.cert.example/HrtApp/pay/qr.action?mid=" + m.mid);
                return o;
            }
        });
        MerchantServer.route("/HrtApp/sysAdmin/merchantTaskDetail5_queryChangeT0Status.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("mid"));
                JsonArray a = new JsonArray();
                if (m != null && !m.t0Status.isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("APPROVESTATUS", m.t0Status);
                    row.addProperty("PROCESSCONTEXT", m.t0Text);
                    a.add(row);
                }
                return result(true, "查询成功", a);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_updateAutoToAsset.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("mid"));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                m.autoToAsset = "1".equals(r.s("ifauto")) ? "1" : "0";
                JsonObject obj = new JsonObject();
                obj.addProperty("result", "true");
                obj.addProperty("info", "设置成功");
                return result(true, "设置成功", obj);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_addMerchantTermianalInfoByPhone.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("mid"));
                if (m == null) {
                    return result(false, "商户号不存在", null);
                }
                if (r.s("sn").trim().isEmpty()) {
                    return result(false, "设备序列号为空", null);
                }
                MerchantServer.Terminal t = MerchantServer.bindLegacy(m.mid, r.s("sn").trim());
                if (t == null) {
                    return result(false, "该设备已绑定其他商户", null);
                }
                MerchantServer.Merchant hyb = MerchantServer.byPhone(r.s("hybPhone"));
                JsonObject row = new JsonObject();
                row.addProperty("MID", m.mid);
                row.addProperty("TID", t.tid);
                row.addProperty("SN", t.posSN);
                row.addProperty("MER_NAME", m.merName);
                row.addProperty("CONTACTER", m.bankAccName);
                row.addProperty("CONTACTOR_CELLPHONE", r.s("hybPhone"));
                row.addProperty("BUSINESS_ADDRESS", "");
                row.addProperty("USER_NAME", hyb == null ? r.s("hybPhone") : hyb.loginName);
                row.addProperty("PASSWORD", "");
                row.addProperty("UNNO", r.s("agentId"));
                JsonArray a = new JsonArray();
                a.add(row);
                return result(true, "绑定成功", a);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneCheckUnitDealData_findRiskReceiptsUploadData.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                JsonObject obj = new JsonObject();
                obj.addProperty("total", 0);
                obj.add("rows", new JsonArray());
                return result(true, "查询成功", obj);
            }
        });
        // the HYB side of a legacy terminal binding (OldUserBDActivity after the acquirer answered)
        MerchantServer.route("/oldConsumerBindPos/bindPos.do", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MerchantServer.Merchant m = MerchantServer.byId(r.s("merchantID"));
                MerchantServer.Terminal t = MerchantServer.terminal(r.s("tid"));
                if (m == null || t == null || !t.mid.equals(r.s("mid"))) {
                    return MerchantServer.reply("2", "绑定失败");
                }
                if (m.mid.isEmpty()) {
                    m.mid = r.s("mid");
                } else if (!m.mid.equals(r.s("mid"))) {
                    return MerchantServer.reply("3", "商户已绑定其他商户号");
                }
                return MerchantServer.reply("1", "绑定成功");
            }
        });
    }

    /** The reader model by serial number, as the app's PubString.getDeviceType names it. */
    static String deviceType(String sn) {
        if (sn.length() == 8 && sn.matches("\\d+")) {
            return "M35";
        }
        return "";
    }
}
