// Stand-in for the Lelink casting SDK: what to play and on which receiver.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class LelinkPlayerInfo {
    private String url;
    private int type;
    private Map<Integer, Object> options = new LinkedHashMap<Integer, Object>();
    private LelinkServiceInfo serviceInfo;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOption(int option, Object... values) {
        options.put(option, values[0]);
    }

    public void setLelinkServiceInfo(LelinkServiceInfo info) {
        this.serviceInfo = info;
    }

    @Override
    public String toString() {
        return "url=" + url + " type=" + type + " options=" + options + " on " + serviceInfo.getName();
    }
}
