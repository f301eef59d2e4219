// Stand-in for the Landi mPOS reader SDK (not served by any registry): MPosSelectApplicationResult, a model bean of the
// reader API written from its callers (BasicReaderController, HrtpaymentMPOS, the app's Landi
// connection classes). Only the members they use.
package com.landicorp.mpos.reader.model;

public class MPosSelectApplicationResult {
    private SelectApplication result;
    private java.util.List<MPosCandidateAID> aids;

    public SelectApplication getResult() {
        return result;
    }

    public void setResult(SelectApplication result) {
        this.result = result;
    }

    public java.util.List<MPosCandidateAID> getAids() {
        return aids;
    }

    public void setAids(java.util.List<MPosCandidateAID> aids) {
        this.aids = aids;
    }

    public enum SelectApplication {
        SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK
    }
}
