// Stand-in for the Lelink casting SDK: connection listener.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    void onConnect(LelinkServiceInfo info, int type);

    void onDisconnect(LelinkServiceInfo info, int what, int extra);
}
