// Stand-in for the Lelink casting SDK: listener for info exchanged with the receiver.
package com.hpplay.sdk.source.api;

public interface IRelevantInfoListener {
    void onReverseInfoResult(int option, String result);

    void onSendRelevantInfoResult(int option, String result);
}
