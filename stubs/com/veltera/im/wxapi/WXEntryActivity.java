/*
 * Stand-in for the WeChat side of sign-in and share, written for this app only; it is not the
 * WeChat SDK callback and it never talks to WeChat. Nobody signs in to anything real.
 *
 * The real WXEntryActivity is opened by the WeChat app with its answer (onResp). This plain
 * activity is opened by WXManager itself in place of the WeChat app, and answers at once:
 * - extra "type" = "auth" (WXManager.startAuth): it makes a fresh TEST auth code
 *   ("standin-code-<time>") and sends the global broadcast "com.veltera.xingxingcao.weixinshare"
 *   with extra "code", the way UserLoginActivity's receiver waits for it; then it finishes.
 * - extra "type" = "share" (WXManager.send): the share counts as sent; it only logs and finishes.
 * The code still has to be exchanged for an openid by WXManager.fetchToken (sns/oauth2/access_token);
 * the server stand-in (AccountApi) answers that exchange with a fixed test openid.
 */
package com.veltera.im.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WXEntryActivity extends Activity {

    private static final String TAG = "WXEntryActivity(stand-in)";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String type = request.getStringExtra("type");
        if (WXManager.TYPE_AUTH.equals(type)) {
            String code = "standin-code-" + System.currentTimeMillis();
            Log.d(TAG, "auth: scope " + request.getStringExtra("scope") + " code " + code);
            sendBroadcast(new Intent(WXManager.ACTION_WEIXIN).putExtra("code", code));
        } else {
            Log.d(TAG, "share: scene " + request.getIntExtra("scene", 0) + " " + request.getStringExtra("title")
                    + " " + request.getStringExtra("webpageUrl"));
        }
        finish();
    }
}
