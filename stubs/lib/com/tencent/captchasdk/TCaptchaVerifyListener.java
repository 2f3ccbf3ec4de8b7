// Stand-in for the Tencent captcha SDK's listener (not served by the registry): only what this app calls.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {

    void onVerifyCallback(JSONObject result);
}
