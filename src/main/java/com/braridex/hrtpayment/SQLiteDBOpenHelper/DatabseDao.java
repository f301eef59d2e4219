/*
 * Reads and writes card transaction rows in tb_transaction. It inserts rows, checks and loads them
 * by _inv_num, lists them per _mid/_tid pair, marks voids, totals amounts and counts per type, and
 * clears the table. Each data method gets a database from dbHelper and closes it before it
 * returns, so no connection is held between calls. getInfoByStanNum also fills a caller-supplied
 * T_TRANS_OBJECT and builds the receipt text from the same row. Amounts are whole cents
 * throughout, and they become yuan with two decimals only when the receipt is formatted.
 */
package com.braridex.hrtpayment.SQLiteDBOpenHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.braridex.hrtpayment.data.T_TRANS_OBJECT;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabseDao extends DBOpenHelper {

    private final static String TAG = DatabseDao.class.getName();
    /**
     * cursor is instance state that sum and count reuse, so on one instance those two calls must
     * not overlap.
     */
    Cursor cursor, cursor2;
    /**
     * All queries go through this separate helper, not through the DBOpenHelper that this class
     * itself extends.
     */
    private DBOpenHelper dbHelper;
    private Context context;
    private String year = null;

    /**
     * Only builds the helper. No database file is opened until a method asks for a readable or
     * writable database.
     */
    public DatabseDao(Context context) {
        super(context);
        this.context = context;
        dbHelper = new DBOpenHelper(context);
        Log.v(TAG, "initdbHelper");
    }

    /**
     * Returns true when at least one row has this _inv_num, whatever its _mid or _tid. Only the
     * presence of a first row is checked, and the selected columns are never read. If the database
     * is not open, it returns false.
     */
    public boolean findInfoDao(int _inv_num) {
        Log.v(TAG, "findInfoDao");
        // 查询数据库是否有此序列号交易记录
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery(
                            "select _pan,_type,_mid,_tid,_batch_num,_stan_num,_time,_rrn,_ppprovalcode,_amt,_inv_num, _memberid, _transcode from tb_transaction where _inv_num= ?",
                            new String[]{String.valueOf(_inv_num)});
            if (cursor.moveToNext()) {
                result = true;
            }
            cursor.close();
            db.close();
        }
        return result;
    }

    /**
     * Binds the arguments in the same order as the column list, so the Object array and the list
     * must change together. _id comes from autoincrement, and nothing stops a second row with the
     * same _inv_num.
     */
    public void addInfoDao(String pan, int type, String mid, String tid,
                           int batch_num, int stan_num, String time, String rrn,
                           String ppprovalcode, int amt, int inv_num, int voided, String card_type, String exp_date, String memberID, String transCode, String cardHolderName,
                           String _newMid, String _newTid, String _newMerchantName) {
        Log.v(TAG, "addInfoDao");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL(
                    "insert into tb_transaction (_pan,_type,_mid,_tid,_batch_num,_stan_num,_time,_rrn,_ppprovalcode,_amt,_inv_num, _voided,_card_type,_exp_date, _memberid, _transcode, _cardholdername,_newMid,_newTid,_newMerchantName)"
                            + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?, ?, ?,?,?,?)",
                    new Object[]{pan, type, mid, tid, batch_num,
                            stan_num, time, rrn, ppprovalcode, amt, inv_num, voided, card_type, exp_date, memberID, transCode, cardHolderName,
                            _newMid, _newTid, _newMerchantName});
            db.close();
        }
    }

    /**
     * Working state for getInfoByStanNum, kept in fields rather than locals and overwritten for
     * each row it processes.
     */
    String timeText;
    Date date;
    private String newAmt;
    private String newTransType;

    /**
     * Loads the row that matches _inv_num, _mid and _tid, copies its columns into srTxnObject when
     * one is given, and returns the receipt text. When nothing matches, the loop never runs,
     * srTxnObject is left unchanged and the result is an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    public String getInfoByStanNum(int _inv_num, final String _mid,
                                   final String _tid, T_TRANS_OBJECT srTxnObject) {
        Log.v(TAG, "getStudentInfoByName");
        // 获得交易信息
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String receiptText = "";
        Cursor cursor = db
                .rawQuery(
                        "select _pan,_type,_mid,_tid,_batch_num,_stan_num,_time,_rrn," +
                                "_ppprovalcode,_amt, _voided, _card_type,_exp_date, _memberid, _transcode, _cardholdername, _newMid,_newTid,_newMerchantName from tb_transaction where _inv_num = ? and _mid=? and _tid=?",
                        new String[]{String.valueOf(_inv_num), _mid, _tid});
        // If several rows match, each one overwrites srTxnObject and receiptText, so the last row
        // wins.
        while (cursor.moveToNext()) {
            String get_pan = cursor.getString(0);
            int get_type = cursor.getInt(1);
            String get_mid = cursor.getString(2);
            String get_tid = cursor.getString(3);
            int get_batch_num = cursor.getInt(4);
            int get_stan_num = cursor.getInt(5);
            String get_time = cursor.getString(6);
            String get_rrn = cursor.getString(7);
            String get_ppprovalcode = cursor.getString(8);
            get_amt = cursor.getInt(9);
            int voided = cursor.getInt(10);
            String get_card_type = cursor.getString(11);
            String get_exp_date = cursor.getString(12);
            String get_memberID = cursor.getString(13);
            String get_transcode = cursor.getString(14);
            String get_cardholdername = cursor.getString(15);
            String newMid = cursor.getString(16);
            String newTid = cursor.getString(17);
            String _newMerchantName = cursor.getString(18);

            if (srTxnObject != null) {
                srTxnObject.szPAN = get_pan;
                srTxnObject.iTxnType = get_type;
                srTxnObject.szMID = get_mid;
                srTxnObject.szTID = get_tid;
                srTxnObject.lBatchNum = get_batch_num;
                srTxnObject.lSTAN = get_stan_num;
                // A time longer than 10 characters is read as yyyyMMddHHmmss, so characters 4 to 8
                // are MMdd and the rest is HHmmss. A 10-character MMddHHmmss value splits after 4
                // characters.
                if (get_time.length() > 10) {
                    srTxnObject.szTxnDate = get_time.substring(4, 8);
                    srTxnObject.szTxnTime = get_time.substring(8);
                } else {
                    srTxnObject.szTxnDate = get_time.substring(0, 4);
                    srTxnObject.szTxnTime = get_time.substring(4);
                }
                srTxnObject.szRRN = get_rrn;
                srTxnObject.szApprovalCode = get_ppprovalcode;
                srTxnObject.lTxnAmt = get_amt;
                srTxnObject.fVoided = voided;
                // The invoice number comes from the argument, because the query does not select
                // _inv_num.
                srTxnObject.lInvNum = _inv_num;
                srTxnObject.szCardName = get_card_type;
                srTxnObject.szExpDate = get_exp_date;
                srTxnObject.szTrack3 = get_memberID;
                srTxnObject.szTrack1 = get_transcode;
                srTxnObject.szCHName = get_cardholdername;

                // Rows written before the version 4 columns existed hold null here, so the
                // original mid and tid stand in.
                srTxnObject.newMid = TextUtils.isEmpty(newMid) ? get_mid : newMid;
                srTxnObject.newTid = TextUtils.isEmpty(newTid) ? get_tid : newTid;
                // 未保存商户名称时取参数中的商户名称
                srTxnObject.newMerchantName = TextUtils.isEmpty(_newMerchantName) ? PubString.getParamValue(context, 0, 2) : _newMerchantName;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String stringCalendar;
            // Short times are prefixed with the current year so they match the 14-digit pattern
            // used by sdf.
            if (get_time != null && get_time.length() > 10) {
                timeText = get_time;
                LogUtils.d("get_time = " + get_time);
            } else {
                stringCalendar = calendar.get(Calendar.YEAR) + get_time;
                timeText = stringCalendar;
            }
            try {
                date = sdf.parse(timeText);// date类型
            } catch (ParseException e2) {
                e2.printStackTrace();
            }

            try {
                date = sdf.parse(timeText);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            // _amt holds cents, so 12345 becomes "123.45" and 5 becomes "0.05". String.format uses
            // the default locale, which decides the decimal separator.
            newAmt = String.format("%.2f", (double) get_amt / 100);

            // Types other than 1, 2 and 4 leave newTransType unchanged.
            if (get_type == 1) {
                newTransType = "消费";
            } else if (get_type == 2) {
                newTransType = "撤销";
            } else if (get_type == 4) {
                newTransType = "快速消费";
            }

            // Keeps the first six and last four characters with six asterisks between them, so a
            // 16-digit PAN stays 16 characters long (6 + 6 + 4). The PAN must have at least six
            // characters.
            String start = get_pan.substring(0,6);
            String end = get_pan.substring(get_pan.length()-4,get_pan.length());
            String center = "******";
            String new_pan = start + center + end;

            StringBuilder stringBuilder = new StringBuilder();

            // The header shows the replacement merchant and terminal numbers when they are set,
            // and the stored _mid and _tid otherwise.
            stringBuilder
                    .append("商户编号:" + (TextUtils.isEmpty(srTxnObject.newMid) ? get_mid : srTxnObject.newMid) + "\n" + "终端编号："
                            + (TextUtils.isEmpty(srTxnObject.newTid) ? get_tid : srTxnObject.newTid) + "\n");

            // The card type line is added only when the type is non-null. The tabs keep the expiry
            // date on the same printed line.
            if (get_card_type != null) {
                stringBuilder.append("卡类别：" + get_card_type + "\t\t\t\t\t\t");
            }

            // Batch, query and trace numbers are padded with zeros to six digits, so 42 prints as
            // 000042. A date that never parsed prints as an empty time.
            receiptText = stringBuilder
                    .append("有效期：" + get_exp_date + "\n" + "批次号：" + String.format("%06d", get_batch_num) + "\n"
                            + "参考号：" + get_rrn + "\n" + "交易时间：" + (date != null ? df.format(date) : "")
                            + "\n" + "卡号：" + new_pan + "\n" + "交易类型："
                            + newTransType + "\t\t\t\t\t\t\t" + "查询号：" + String.format("%06d", _inv_num)
                            + "\t\t\t\t\t\t\t流水号：" + String.format("%06d", get_stan_num) + "\n"
                            + "授权码：" + get_ppprovalcode + "\t\t\t\t\t\t" + "金额： RMB "
                            + newAmt)
                    .toString();

            // The merchant name goes first, so it becomes the top line of the receipt.
            receiptText = "商户名称:" + srTxnObject.newMerchantName + "\n" + receiptText;
        }
        cursor.close();
        db.close();
        return receiptText;
    }

    /**
     * Returns every row for this _mid and _tid, highest _inv_num first. The list is empty when
     * nothing matches or the database is not open. _memberid, _transcode, _cardholdername and the
     * version 4 columns are not loaded.
     */
    public List<MposInfo> QueryAllInfo(String _mid, String _tid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MposInfo> list = new ArrayList<MposInfo>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select _pan,_type,_mid,_tid,_batch_num,"
                            + "_stan_num,_time,_rrn,_ppprovalcode,_amt,_inv_num, _voided ,_card_type,_exp_date "
                            + " from tb_transaction where _mid=? and _tid=?"
                            + " order by _inv_num desc  ",
                    new String[]{_mid, _tid});

            while (cursor.moveToNext()) {
                String get_pan = cursor.getString(0);// 0
                int get_type = cursor.getInt(1);
                String get_mid = cursor.getString(2);
                String get_tid = cursor.getString(3);
                int get_batch_num = cursor.getInt(4);
                int get_stan_num = cursor.getInt(5);
                String get_time = cursor.getString(6);
                String get_rrn = cursor.getString(7);
                String get_ppprovalcode = cursor.getString(8);
                int get_amt = cursor.getInt(9);
                int get_inv_num = cursor.getInt(10);
                int get_voided = cursor.getInt(11);
                String get_card_type = cursor.getString(12);
                String get_exp_dateString = cursor.getString(13);
                MposInfo info = new MposInfo();
                info.pan = get_pan;
                info.type = get_type;
                info.mid = get_mid;
                info.tid = get_tid;
                info.batch_num = get_batch_num;
                info.stan_num = get_stan_num;
                info.time = get_time;
                info.rrn = get_rrn;
                info.ppprovalcode = get_ppprovalcode;
                info.amt = get_amt;
                info.inv_num = get_inv_num;
                info.voided = get_voided;
                info.card_type = get_card_type;
                info.exp_date = get_exp_dateString;
                list.add(info);
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Works like QueryAllInfo, but keeps only rows with _type 1 and _voided 0, and also loads
     * _memberid.
     */
    public List<MposInfo> QueryVoidAllInfo(String _mid, String _tid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MposInfo> list = new ArrayList<MposInfo>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select _pan,_type,_mid,_tid,_batch_num,"
                            + "_stan_num,_time,_rrn,_ppprovalcode,_amt,_inv_num, _voided ,_card_type,_exp_date, _memberid "
                            + " from tb_transaction where _type==1 and _voided==0 and _mid=? and _tid=? " + "order by _inv_num desc",
                    new String[]{_mid, _tid});

            while (cursor.moveToNext()) {
                String get_pan = cursor.getString(0);// 0
                int get_type = cursor.getInt(1);
                String get_mid = cursor.getString(2);
                String get_tid = cursor.getString(3);
                int get_batch_num = cursor.getInt(4);
                int get_stan_num = cursor.getInt(5);
                String get_time = cursor.getString(6);
                String get_rrn = cursor.getString(7);
                String get_ppprovalcode = cursor.getString(8);
                int get_amt = cursor.getInt(9);
                int get_inv_num = cursor.getInt(10);
                int get_voided = cursor.getInt(11);
                String get_card_type = cursor.getString(12);
                String get_exp_dateString = cursor.getString(13);
                String get_memberID = cursor.getString(14);

                MposInfo info = new MposInfo();
                info.pan = get_pan;
                info.type = get_type;
                info.mid = get_mid;
                info.tid = get_tid;
                info.batch_num = get_batch_num;
                info.stan_num = get_stan_num;
                info.time = get_time;
                info.rrn = get_rrn;
                info.ppprovalcode = get_ppprovalcode;
                info.amt = get_amt;
                info.inv_num = get_inv_num;
                info.voided = get_voided;
                info.card_type = get_card_type;
                info.exp_date = get_exp_dateString;
                info.memberID = get_memberID;
                list.add(info);
            }
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Sets _voided on every row with this _inv_num, across all _mid/_tid pairs.
     */
    public void UpdateInfoDao(int _voided, int _inv_num) {
        Log.v(TAG, "UpdateInfoDao");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("update tb_transaction  set  _voided= ? where _inv_num=? ",
                    new Object[]{_voided, _inv_num});
            db.close();
        }
    }

    /**
     * Overwrites _transcode on every row with this _inv_num, across all _mid/_tid pairs.
     */
    public void updateTransCode(int inv_num, String transCode) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("update tb_transaction  set  _transcode= ? where _inv_num=? ",
                    new Object[]{transCode, inv_num});
            db.close();
        }
    }

    /**
     * Removes the rows of every terminal, then resets the autoincrement counter so that the next
     * insert starts again at _id 1.
     */
    public void DeleteInfoDao() {
        // 删除数据
        Log.v(TAG, "DropInfoDao");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("delete  from tb_transaction;", new Object[]{});
            revertSeq();
            db.close();
        }

    }

    /**
     * sqlite_sequence holds the autoincrement counter for tb_transaction, and a delete leaves it
     * in place. Setting seq to 0 makes the next insert get _id 1.
     */
    public void revertSeq() {
        // 重置自增
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.execSQL("update sqlite_sequence set seq=0 where name='tb_transaction'", new Object[]{});
            db.close();
        }
    }

    /**
     * Holds the amount of the row that getInfoByStanNum is processing, in cents.
     */
    private int get_amt;

    /**
     * Totals _amt in cents for one transaction type on one _mid/_tid pair. The result is an int,
     * so a total above Integer.MAX_VALUE cents does not fit.
     */
    public int sum(int _type, final String _mid, final String _tid) {
        Log.v(TAG, "count");
        // 获得金额
        int sum = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //amt以分为单位
        if (db.isOpen()) {
            cursor = db.rawQuery("select sum(_amt) ,_type from tb_transaction where _type=? and _mid=? and _tid=?",
                    new String[]{String.valueOf(_type), _mid, _tid});
            // An aggregate without GROUP BY returns exactly one row, so the loop reads it once. In
            // SQLite, SUM over no matching rows is NULL.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                sum = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return sum;
    }

    /**
     * Counts the rows of one transaction type on one _mid/_tid pair, counting voided rows too.
     */
    public int count(int _type, final String _mid, final String _tid) {
        Log.v(TAG, "count");
        // 获得数量
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            cursor = db.rawQuery("select count(*) ,_type from tb_transaction where _type=? and _mid=? and _tid=?",
                    new String[]{String.valueOf(_type), _mid, _tid});

            // COUNT(*) always gives a single row, which holds 0 when nothing matches.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                count = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return count;
    }
}
