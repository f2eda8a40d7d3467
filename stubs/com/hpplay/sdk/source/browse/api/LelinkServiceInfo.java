// Stand-in for the Lelink casting SDK: a receiver found on the network.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private String name;
    private String uid;
    private String ip;

    public LelinkServiceInfo(String name, String uid, String ip) {
        this.name = name;
        this.uid = uid;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getIp() {
        return ip;
    }
}
