/*
 * Decides whether two receiver records name the same device. Equal non-null uids match at once;
 * otherwise both the IP and the name must be equal, and any exception counts as no match.
 */
package com.zenvinex.play.d.util;

import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class DeviceUtils {
    public static boolean isSameDevice(LelinkServiceInfo device1, LelinkServiceInfo device2) {
        if (device1 == null || device2 == null) {
            return false;
        }
        
        try {
            if (device2.getUid() != null && device1.getUid() != null && TextUtils.equals(device2.getUid(), device1.getUid())) {
                return true;
            }

            // TextUtils.equals counts two nulls as equal, so records with a null IP and a null
            // name match.
            return TextUtils.equals(device2.getIp(), device1.getIp()) &&
                    TextUtils.equals(device2.getName(), device1.getName());
        } catch (Exception e) {
            Logger.error("AssetsUtil", e);
            return false;
        }
    }
}
