// Stand-in for jsbridge's com.github.lzyzsd.jsbridge.CallBackFunction (answer to the other side).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
