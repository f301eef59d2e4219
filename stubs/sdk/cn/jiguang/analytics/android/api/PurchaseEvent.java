// Stand-in for the JAnalytics Android SDK (not served by any registry): a purchase event.
package cn.jiguang.analytics.android.api;

public class PurchaseEvent extends Event {
    private final String goodsName;
    private final double price;
    private final boolean success;
    private final Currency currency;
    private final String goodsType;
    private final int quantity;

    public PurchaseEvent(String goodsId, String goodsName, double price, boolean success, Currency currency,
                         String goodsType, int quantity) {
        super("purchase:" + goodsId);
        this.goodsName = goodsName;
        this.price = price;
        this.success = success;
        this.currency = currency;
        this.goodsType = goodsType;
        this.quantity = quantity;
    }

    public PurchaseEvent addKeyValue(String key, String value) {
        extra.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + " " + goodsName + " " + price + " " + currency + " " + goodsType + " x" + quantity
                + (success ? " ok" : " failed");
    }
}
