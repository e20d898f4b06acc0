/*
 * Joins a Wi-Fi network read from a scanned code, off the main thread. It turns Wi-Fi on if it is
 * off. It then builds a WifiConfiguration with the quoted SSID, the hidden flag and WEP, WPA or
 * open key settings chosen by the encryption string. Finally it adds, enables and reconnects to
 * the network, returning true only when all three steps succeed.
 */
package com.obmeren.qrcode.decode.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Joins the scanned network: turns wifi on, adds the network with its WEP, WPA or no key, and
 * connects to it. The result says whether the network was added and enabled.
 */
public class WifiConnectTask extends AsyncTask<WifiParsedResult, Void, Boolean> {
    private final WifiManager wifiManager;

    public WifiConnectTask(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    protected Boolean doInBackground(WifiParsedResult... results) {
        WifiParsedResult wifi = results[0];
        // A missing manager, result or SSID gives false without touching Wi-Fi.
        if (wifiManager == null || wifi == null || wifi.getSsid() == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            // The task does not wait for Wi-Fi to come up before adding the network.
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes a text SSID inside double quotes.
        config.SSID = quoted(wifi.getSsid());
        config.hiddenSSID = wifi.isHidden();
        String type = wifi.getNetworkEncryption() == null ? "" : wifi.getNetworkEncryption().toUpperCase();
        String password = wifi.getPassword();
        if (type.startsWith("WEP") && password != null) {
            // WEP keys of 10, 26 or 58 hex digits go in raw; any other key is quoted as ASCII
            // text.
            config.wepKeys[0] = isHex(password) ? password : quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type.startsWith("WPA") && password != null) {
            // Only a 64-digit hex key is a raw WPA key; anything shorter is a passphrase and is
            // quoted.
            config.preSharedKey = password.length() == 64 && isHex(password) ? password : quoted(password);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // An open network, and also WEP or WPA when the password is null.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and the && chain stops there, so the later steps run
        // only after each earlier one succeeds.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    private static String quoted(String text) {
        return "\"" + text + "\"";
    }

    private static boolean isHex(String text) {
        return text.matches("[0-9A-Fa-f]+") && (text.length() == 10 || text.length() == 26 || text.length() == 58
                || text.length() == 64);
    }
}
