// Stand-in for the acquirer's merchant-information server (/HrtApp, /merch; test side): form posts answered
// with {success, msg, obj}. Keeps the "micro merchant" record of each MID (legal person's name, ID number,
// settlement card) that the test hands in, checks a merchant's identity verification against it, answers
// the traditional-merchant (T0) state and takes its applications, takes certificate uploads for review (a merchant
// without a MID applies under its HYB id) and binds a legacy terminal by its serial number.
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
        /** Business address and settlement bank branch, as the certificate upload sends them. */
        public volatile String address = "";
        public volatile String bankBranch = "";
        public volatile boolean verified;
        /** Traditional-merchant change state: "" none, "Z" pending, "K" returned, "Y" approved. */
        public volatile String t0Status = "";
        public volatile String t0Text = "";
        public volatile String autoToAsset = "0";
        /** Review of the last autoToAsset change (STA): "0" none, "1" pending, "3" returned, "4" approved. */
        public volatile String autoToAssetStatus = "0";
        /** KYC (certificate) review state: "Y" approved, "W" reviewing, "C" checking, "K" returned, "Z" no terminal. */
        public volatile String certStatus = "Y";
        public volatile String certText = "";
        /** The MID's password at the acquirer (a traditional merchant proves its MID with it). */
        public volatile String password = "";
        /** Wallet: settled balance and small change (零钱), in fen; interest figures as yuan text. */
        public volatile long balance;
        public volatile long asset;
        public volatile String yesterdayInterest = "0.00";
        public volatile String totalInterest = "0.00";
        public volatile String interestRate = "0.00";
        public volatile String wanEarning = "0.00";
        public final java.util.List<JsonObject> bankCards = new java.util.ArrayList<JsonObject>();
        public final java.util.List<JsonObject> withdrawals = new java.util.ArrayList<JsonObject>();

        MicroMerchant(String mid) {
            this.mid = mid;
        }
    }

    static final Map<String, MicroMerchant> MICRO = new LinkedHashMap<String, MicroMerchant>();
    /** Certificate applications of merchants without a MID, by their HYB merchantID. */
    static final Map<String, MicroMerchant> APPLIED = new LinkedHashMap<String, MicroMerchant>();

    static void reset() {
        MICRO.clear();
        APPLIED.clear();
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

    /** Sets the MID's wallet (settled balance and small change, in fen). */
    public static void setWallet(String mid, long balanceFen, long assetFen) {
        synchronized (MerchantServer.lock()) {
            MicroMerchant m = MICRO.get(mid);
            if (m == null) {
                throw new IllegalArgumentException("no micro merchant " + mid);
            }
            m.balance = balanceFen;
            m.asset = assetFen;
        }
    }

    /** Adds a settlement bank card to the MID (as My_Bank_Card lists it). */
    public static void addBankCard(String mid, String bankAccNo, String bankAccName, String bankBranch) {
        synchronized (MerchantServer.lock()) {
            MicroMerchant m = MICRO.get(mid);
            if (m == null) {
                throw new IllegalArgumentException("no micro merchant " + mid);
            }
            m.bankCards.add(card(bankAccNo, bankAccName, bankBranch));
        }
    }

    static JsonObject card(String bankAccNo, String bankAccName, String bankBranch) {
        JsonObject c = new JsonObject();
        c.addProperty("MBCID", String.valueOf(bankAccNo.hashCode() & 0x7fffffff));
        c.addProperty("BANKACCNO", bankAccNo);
        c.addProperty("BANKACCNAME", bankAccName);
        c.addProperty("BANKBRANCH", bankBranch);
        c.addProperty("MERCARDTYPE", "1");
        c.addProperty("STATUS", "1");
        return c;
    }

    public static MicroMerchant microMerchant(String mid) {
        synchronized (MerchantServer.lock()) {
            return MICRO.get(mid);
        }
    }

    /** The certificate application of a merchant without a MID (by its HYB merchantID), or null. */
    public static MicroMerchant application(String merchantID) {
        synchronized (MerchantServer.lock()) {
            return APPLIED.get(merchantID);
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
                ReconApi.login(r, m.mid);
                return result(true, "登录成功", obj);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_queryMicroMerchantInfo.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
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
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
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
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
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
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null || m.password.isEmpty()) { // a traditional merchant's MID has its password at the acquirer
                    return result(false, "非传统商户", null);
                }
                JsonArray a = new JsonArray();
                if (!m.t0Status.isEmpty()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("APPROVESTATUS", m.t0Status);
                    row.addProperty("PROCESSCONTEXT", m.t0Text);
                    a.add(row);
                }
                return result(true, "查询成功", a);
            }
        });
        // A traditional merchant applies to change its business mode; the acquirer reviews it ("Z")
        MerchantServer.route("/HrtApp/sysAdmin/merchantTaskDetail5_addMerchantTaskDetail5Data.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                if ("Z".equals(m.t0Status) || "Y".equals(m.t0Status)) {
                    return result(false, "Z".equals(m.t0Status) ? "申请正在审核中" : "申请已审核通过", null);
                }
                m.t0Status = "Z";
                m.t0Text = "";
                return result(true, "提交成功，请等待审核", null);
            }
        });
        // Certificate upload: the merchant's details go to review ("W"); a merchant without a MID applies
        // under its HYB merchantID; details returned ("K") are sent again with update
        MerchantServer.Route cert = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                String mid = r.s("mid").trim();
                String mer = r.s("merchantID");
                if (mid.isEmpty() && MerchantServer.byId(mer) == null) {
                    return result(false, "商户不存在", null);
                }
                for (String k : new String[] {"merName", "businessAddress", "bankAccName", "legalNum", "bankAccNo", "bankBranch"}) {
                    if (r.s(k).trim().isEmpty()) {
                        return result(false, "认证信息不完整", null);
                    }
                }
                MicroMerchant m = mid.isEmpty() ? APPLIED.get(mer) : MICRO.get(mid);
                if (m == null) {
                    if (r.path.endsWith("updateMicroMerchantInfo.action")) {
                        return result(false, "未查询到认证信息", null);
                    }
                    m = new MicroMerchant(mid);
                    if (mid.isEmpty()) {
                        APPLIED.put(mer, m);
                    } else {
                        MICRO.put(mid, m);
                    }
                }
                m.merName = r.s("merName").trim();
                m.address = r.s("businessAddress").trim();
                m.bankAccName = r.s("bankAccName").trim();
                m.legalNum = r.s("legalNum").trim();
                m.bankAccNo = r.s("bankAccNo").trim();
                m.bankBranch = r.s("bankBranch").trim();
                m.certStatus = "W";
                m.certText = "";
                return result(true, "提交成功", null);
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_addMicroMerchantInfo.action", cert);
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_updateMicroMerchantInfo.action", cert);
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_updateAutoToAsset.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                m.autoToAsset = "1".equals(r.s("ifauto")) ? "1" : "0";
                if ("1".equals(m.autoToAsset)) { // turning the transfer off is reviewed (up to 24 hours)
                    m.autoToAssetStatus = "1";
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("result", "true");
                obj.addProperty("info", "设置成功");
                return result(true, "设置成功", obj);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_addMerchantTermianalInfoByPhone.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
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
                return ReconApi.riskTrades(r);
            }
        });
        // ---------------------------------------------------------- wallet (paths from the app's strings)
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_queryMicroMerchantStatus.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                JsonArray a = m == null ? null : new JsonArray(); // no record: no "obj"
                if (m != null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("APPROVESTATUS", m.certStatus);
                    row.addProperty("PROCESSCONTEXT", m.certText);
                    a.add(row);
                }
                return result(true, "查询成功", a);
            }
        });
        MerchantServer.Route wallet = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("STATUS", "1");
                obj.addProperty("ASSET", MemberApi.yuan(m.asset));
                obj.addProperty("CURAMT", MemberApi.yuan(m.balance)); // small change goes out from its own screen
                obj.addProperty("BALANCE", MemberApi.yuan(m.balance));
                obj.addProperty("DINTEREST", m.yesterdayInterest);
                obj.addProperty("SINTEREST", m.totalInterest);
                obj.addProperty("IFAUTO", m.autoToAsset);
                obj.addProperty("STA", m.autoToAssetStatus);
                obj.addProperty("NOACCMONEY", MemberApi.yuan(AcquirerHost.unsettled(m.mid)));
                obj.addProperty("INTERESTRATE", m.interestRate);
                obj.addProperty("WANEARNING", m.wanEarning);
                return result(true, "查询成功", obj);
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_queryWallet.action", wallet);
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_querySettleCycle.action", wallet);
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_queryBalances.action", wallet);
        MerchantServer.Route withdraw = new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                boolean fromAsset = r.path.endsWith("cashWithAsset.action");
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                JsonObject obj = new JsonObject();
                long fen;
                try {
                    fen = MemberApi.fen(r.s("money"));
                } catch (NumberFormatException e) {
                    fen = -1;
                }
                boolean cardOk = false;
                for (JsonObject c : m.bankCards) {
                    cardOk |= MemberApi.str(c, "BANKACCNO").equals(r.s("bankAccNo"));
                }
                if (!cardOk && m.bankAccNo != null) {
                    cardOk = m.bankAccNo.equals(r.s("bankAccNo"));
                }
                String info;
                if (fen <= 0) {
                    info = "提现金额不正确";
                } else if (!cardOk) {
                    info = "提现银行卡不正确";
                } else if (fen > (fromAsset ? m.asset : m.balance)) {
                    info = "可提现金额不足";
                } else {
                    info = null;
                }
                JsonObject rec = new JsonObject();
                rec.addProperty("CASHAMT", MemberApi.yuan(Math.max(0, fen)));
                rec.addProperty("CASHFEE", "0.00");
                rec.addProperty("CASHSTATUS", info == null ? "2" : "3");
                rec.addProperty("CASHDATE", MemberApi.stamp(new java.util.Date()));
                rec.addProperty("INFO", info == null ? "" : info);
                m.withdrawals.add(0, rec);
                if (info == null) {
                    if (fromAsset) {
                        m.asset -= fen;
                    } else {
                        m.balance -= fen;
                    }
                }
                obj.addProperty("lag", info == null);
                obj.addProperty("info", info == null ? "提现申请已提交" : info);
                return result(true, "处理完成", obj);
            }
        };
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_cashWithdrawal.action", withdraw);
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_cashWithdrawal2.action", withdraw);
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_cashWithAsset.action", withdraw);
        MerchantServer.route("/HrtApp/phone/phoneMerchantWallet_queryCashRecords.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                String from = StubRequest.day(r.s("startdate"));
                String to = StubRequest.day(r.s("enddate"));
                java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
                for (JsonObject w : m.withdrawals) {
                    String day = MemberApi.str(w, "CASHDATE").substring(0, 10).replace("-", "");
                    if ((from.isEmpty() || day.compareTo(from.replace("-", "")) >= 0)
                            && (to.isEmpty() || day.compareTo(to.replace("-", "")) <= 0)) {
                        rows.add(w);
                    }
                }
                int page = Math.max(1, r.i("page", 1));
                int per = Math.max(1, r.i("rows", 10));
                JsonArray a = new JsonArray();
                for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) {
                    a.add(rows.get(i));
                }
                // the app's JsonUtil reads obj as the array of records and the record count from
                // countTxnAmount (JsonUtil.Result)
                JsonObject o = result(true, "查询成功", a);
                o.addProperty("countTxnAmount", String.valueOf(rows.size()));
                return o;
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMerchantBankCard_queryBankCard.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                JsonArray a = new JsonArray();
                for (JsonObject c : m.bankCards) {
                    a.add(c.deepCopy());
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("total", a.size());
                obj.add("rows", a);
                return result(true, "查询成功", obj);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMerchantBankCard_addBankCard.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                String no = r.s("bankAccNo").replace(" ", "");
                if (m == null) {
                    return result(false, "未查询到商户信息", null);
                }
                if (!no.matches("\\d{12,19}") || !m.bankAccName.equals(r.s("bankAccName").trim())) {
                    return result(false, "银行卡信息不正确", null);
                }
                if (m.bankCards.size() >= 5) {
                    return result(false, "最多绑定5张银行卡", null);
                }
                for (JsonObject c : m.bankCards) {
                    if (MemberApi.str(c, "BANKACCNO").equals(no)) {
                        return result(false, "该银行卡已添加", null);
                    }
                }
                String[] bank = MiscApi.bin(no);
                m.bankCards.add(card(no, m.bankAccName, bank == null ? "" : bank[0]));
                return result(true, "添加成功", null);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMerchantBankCard_deleteBankCard.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(String.valueOf(ReconApi.midOf(r)));
                if (m != null) {
                    for (int i = 0; i < m.bankCards.size(); i++) {
                        if (MemberApi.str(m.bankCards.get(i), "BANKACCNO").equals(r.s("bankAccNo"))) {
                            m.bankCards.remove(i);
                            return result(true, "删除成功", null);
                        }
                    }
                }
                return result(false, "银行卡不存在", null);
            }
        });
        MerchantServer.route("/HrtApp/phone/phoneMicroMerchantInfo_updateMerchantPassword.action", new MerchantServer.Route() {
            @Override
            public JsonObject handle(StubRequest r) {
                MicroMerchant m = MICRO.get(r.s("loginName"));
                JsonArray a = new JsonArray();
                JsonObject f = new JsonObject();
                f.addProperty("flag", m != null && !m.password.isEmpty() && m.password.equals(r.s("password")));
                a.add(f);
                return result(true, "查询成功", a);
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
