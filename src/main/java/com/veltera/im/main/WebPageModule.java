/*
 * Shows a web page in an ExternalActivity, opened through startWebPage with the URL under the
 * startUrl extra. On creation a background thread reads the cached user and, when its token is not
 * blank, sends the user's id, token, phone, name, icon, vip, money and subType to the page as a
 * UserDetails event. Named requests from the page arrive in onHtml5AccessRequest, which reads and
 * logs the name.
 */
package com.veltera.im.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.LogUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class WebPageModule extends ExternalActivity {

    private static final String TAG = "WebPageModule";

    /**
     * Starts this activity for url, passed under the startUrl extra.
     */
    public static void startWebPage(Context context, String url) {
        LogUtil.d(TAG, "startWebPage: url " + url);
        Intent intent = new Intent(context, WebPageModule.class);
        intent.putExtra("startUrl", url);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d(TAG, "onCreate: ");
        UserDetailsListener();
    }


    /**
     * Runs off the main thread; getUserInfo reads the cache again for each field, and nothing is
     * sent when the token is blank.
     */
    private void UserDetailsListener() {
        Log.d(TAG,"UserDetails: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(! CommonUtil.isBlank(getUserInfo().getToken())){
                        // Waits 100 ms before the event is built and sent.
                        Thread.sleep(100);
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("uid",getUserInfo().id);
                            extra.put("token",getUserInfo().token);
                            extra.put("phone",getUserInfo().phone);
                            extra.put("name",getUserInfo().name);
                            extra.put("icon",getUserInfo().icon);
                            extra.put("vip",getUserInfo().vip);
                            extra.put("money",getUserInfo().money);
                            extra.put("money",getUserInfo().money);
                            extra.put("subType",getUserInfo().subType);
                            // The page receives these fields as the UserDetails event.
                            sendEventToHtml5("UserDetails", extra);
                            // only the keys are logged, the values include the token
                            Log.d(TAG,"run: extra " + extra.names());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected boolean onHtml5AccessRequest(WebViewProvider webviewProvider, UZModuleContext uzModuleContext) {
        // The page names the action it wants in the name field of the request.
        String name = uzModuleContext.optString("name");
        Log.d(TAG, "onHtml5AccessRequest: name " + name);

        if("openPhotos".equals(name)){



        }else if("openVideo".equals(name)){



        }else if("openOtherHome".equals(name)){



        }else if("openWeixin".equals(name)){



        }else if("changeCoin".equals(name)){



        }else if("reloadWorkIsBuy".equals(name)){

        }
        return true;
    }

    private String uid;
    private String token;
    private String phone;
    private String name;
    private String icon;
    private String vip;
    private String money;

    /**
     * Reads the user cached under user_info; when CommonUtil.isBlank reports it blank, a new
     * UserInfo is returned in its place.
     */
    public UserInfo getUserInfo(){
        UserInfo user = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        return CommonUtil.isBlank(user) ? new UserInfo() : user;
    }
}
