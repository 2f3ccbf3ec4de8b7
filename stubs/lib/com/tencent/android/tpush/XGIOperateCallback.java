// Stand-in for the Tencent push SDK's callback (not served by the registry): only what this app calls.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
