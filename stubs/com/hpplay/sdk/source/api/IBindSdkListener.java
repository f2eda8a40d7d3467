// Stand-in for the Lelink casting SDK: bind result listener.
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
