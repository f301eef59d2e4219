package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;

/**
 * This manager takes care of determining the local ip addresses, to advertise the local SOCKS5 proxy.
 */
public class XmppLocalS5BProxyManager {

    private static XmppLocalS5BProxyManager instance = null;

    private WifiManager wifiManager = null;
    private Socks5Proxy socks5Proxy;

    private XmppLocalS5BProxyManager(Context ctx) {
        // Only the wifi service is queried, so addresses of other interfaces are never advertised.
        this.wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // Smack returns its process-wide proxy here, so changing its addresses affects every
        // connection.
        socks5Proxy = Socks5Proxy.getSocks5Proxy();
    }

    /**
     * update the local ip addresses
     * note: only the wifi interface is considered
     */
    final void updateLocalAddresses() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<String> localAddresses = new ArrayList<String>();
        if (wifiInfo != null) {
            String ip = KFTools.ipIntToString(wifiInfo.getIpAddress());
            if (!ip.equals("0.0.0.0")) {
                localAddresses.add(ip);
            }
        }

        // replace previous addresses with updated ones
        socks5Proxy.replaceLocalAddresses(localAddresses);
    }

    /**
     * disable the proxy prioritization
     * @param conn the current XMPP connection
     */
    static void disableProxyPrioritization(XMPPConnection conn) {
        final Socks5BytestreamManager manager = Socks5BytestreamManager.getBytestreamManager(conn);
        // Turns off Smack's preference for trying the last proxy that worked first.
        manager.setProxyPrioritizationEnabled(false);
    }

    /**
     * Get an istance of this class. It is a singleton.
     * @return the instance of this class
     */
    public static XmppLocalS5BProxyManager getInstance(Context ctx) {
        // Not synchronized. Once the instance exists, later Context arguments are ignored.
        if (null == instance) {
            instance = new XmppLocalS5BProxyManager(ctx);
        }
        return instance;
    }

    public void registerListener(KFXmppManager connectionManager) {
        // Each call adds a further listener.
        XmppConnectionChangeListener connectionListener = new XmppLocalS5BProxyConnectionListener(this);
        connectionManager.registerConnectionChangeListener(connectionListener);
    }

}
