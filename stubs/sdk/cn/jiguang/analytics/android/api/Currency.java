// Stand-in for the JAnalytics Android SDK (not served by any registry): purchase currencies.
package cn.jiguang.analytics.android.api;

public enum Currency {
    CNY, USD
}
