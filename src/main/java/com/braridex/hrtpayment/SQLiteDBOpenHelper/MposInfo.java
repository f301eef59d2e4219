/*
 * A plain mutable record of one card-payment transaction, with public fields that can be set
 * through the full constructor or the setters. Because every field is public, the getters, setters
 * and direct field access all read and write the same state. memberID has no getter or setter, so
 * it can only be reached through the field or the constructor. No method checks or converts any
 * value; nulls and any int values are stored and returned exactly as given.
 */
package com.braridex.hrtpayment.SQLiteDBOpenHelper;

public class MposInfo {
    public String pan;
    public int type;
    public String mid;
    public String tid;
    public int batch_num;
    public int stan_num;
    public String time;
    public String rrn;
    public String ppprovalcode;
    public int amt;
    public int inv_num;
    public int voided;
    public String card_type;
    public String exp_date;
    /**
     * Set only by the all-fields constructor or by direct field access, and left out of toString.
     */
    public String memberID;

    /**
     * Leaves every String field null and every int field 0 until the setters or the fields are
     * written.
     */
    public MposInfo() {
    }

    /**
     * Each argument is assigned to the field of the same name, in declaration order. Because
     * several parameters share a type, swapping two Strings or two ints at a call site compiles
     * without error and is not detected.
     */
    public MposInfo(String pan, int type, String mid, String tid, int batch_num, int stan_num, String time, String rrn, String ppprovalcode, int amt, int inv_num, int voided, String card_type, String exp_date, String memberID) {
        this.pan = pan;
        this.type = type;
        this.mid = mid;
        this.tid = tid;
        this.batch_num = batch_num;
        this.stan_num = stan_num;
        this.time = time;
        this.rrn = rrn;
        this.ppprovalcode = ppprovalcode;
        this.amt = amt;
        this.inv_num = inv_num;
        this.voided = voided;
        this.card_type = card_type;
        this.exp_date = exp_date;
        this.memberID = memberID;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getBatch_num() {
        return batch_num;
    }

    public void setBatch_num(int batch_num) {
        this.batch_num = batch_num;
    }

    public int getStan_num() {
        return stan_num;
    }

    public void setStan_num(int stan_num) {
        this.stan_num = stan_num;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getPpprovalcode() {
        return ppprovalcode;
    }

    public void setPpprovalcode(String ppprovalcode) {
        this.ppprovalcode = ppprovalcode;
    }

    public int getAmt() {
        return amt;
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }

    public int getInv_num() {
        return inv_num;
    }

    public void setInv_num(int inv_num) {
        this.inv_num = inv_num;
    }

    public int getVoided() {
        return voided;
    }

    public void setVoided(int voided) {
        this.voided = voided;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    /**
     * Prints only the fields from pan through amt, concatenating nulls as "null"; inv_num, voided,
     * card_type, exp_date and memberID never appear in the output.
     */
    @Override
    public String toString() {
        return "MposInfo [pan=" + pan + ", type=" + type + ", mid=" + mid
                + ", tid=" + tid + ", batch_num=" + batch_num + ", stan_num="
                + stan_num + ", time=" + time + ", rrn=" + rrn
                + ", ppprovalcode=" + ppprovalcode + ", amt=" + amt + "]";
    }

}
