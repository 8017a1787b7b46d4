/*
 * Tests the profile tab CenterActivity, hosted in the main screen. Its header is filled from the
 * user_info entry in MsgCache, and each row starts a screen, either from the tab itself or through
 * the host for a result. The opened helper pops the next activity the tab started and renders it
 * as the class name plus the startUrl extra when present, so web-page rows compare as one string.
 * The second test checks that an identity result delivered after the page that asked for it has
 * been destroyed still updates the newer page.
 */
package com.veltera.im.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.R;
import com.veltera.im.activity.IdentificationActivity;
import com.veltera.im.activity.PrinterActivity;
import com.veltera.im.main.CenterActivity;
import com.veltera.im.main.SettingActivity;
import com.veltera.im.main.WebPageModule;
import com.veltera.im.main.XxcMainActivity;
import com.veltera.im.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CenterActivityTest extends MainScreenTest {

    private static String opened(CenterActivity center) {
        Intent next = shadowOf(center).getNextStartedActivity();
        return next.getComponent().getClassName() + (next.hasExtra("startUrl") ? " " + next.getStringExtra("startUrl") : "");
    }

    @Test
    public void showsTheCachedUserAndOpensItsRows() {
        UserInfo me = login("13910000021");
        me.name = "";
        // attestIdCard 2 makes the identity label read as verified, and vip 2 makes the VIP badge
        // visible.
        me.attestIdCard = 2;
        me.vip = 2;
        // Stored back because the tab reads the user from this cache entry.
        MsgCache.get().put("user_info", me);
        XxcMainActivity host = host();
        CenterActivity center = tab(CenterActivity.class, host);
        assertEquals("13910000021", ((TextView) center.findViewById(R.id.username)).getText().toString());
        assertEquals("已认证", ((TextView) center.findViewById(R.id.identity)).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(R.id.userVip).getVisibility());

        tap(center.findViewById(R.id.identification));
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(IdentificationActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(500, request.requestCode);
        shadowOf(center).getNextStartedActivity();
        tap(center.findViewById(R.id.iv_setting));
        assertEquals(SettingActivity.class.getName(), opened(center));
        tap(center.findViewById(R.id.my_wallet));
        assertEquals(WebPageModule.class.getName() + " file:///android_asset/widget/html/mine/my_wallet.html", opened(center));
        tap(center.findViewById(R.id.custom_service));
        assertEquals(WebPageModule.class.getName() + " file:///android_asset/widget/html/mine/kefuzhongxin.html", opened(center));
        tap(center.findViewById(R.id.print));
        assertEquals(PrinterActivity.class.getName(), opened(center));

        tap(center.findViewById(R.id.invite_friends));
        // Invite shows the rlPopup overlay together with the share PopupWindow; choosing WeChat
        // hides the overlay again.
        assertEquals(View.VISIBLE, center.findViewById(R.id.rlPopup).getVisibility());
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(share.getContentView().findViewById(R.id.wechat));
        assertEquals(View.GONE, center.findViewById(R.id.rlPopup).getVisibility());
        Intent wechat = shadowOf(center).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        assertEquals("share", wechat.getStringExtra("type"));
        // -1 is the default, so a missing scene extra fails here instead of passing as 0.
        assertEquals(0, wechat.getIntExtra("scene", -1));
    }

    @Test
    public void aPageGoneBeforeTheIdentityResultLeavesItToTheNewPage() {
        UserInfo me = login("13910000022");
        // attestIdCard 3 makes the new page show the rejected label until the result arrives.
        me.attestIdCard = 3;
        MsgCache.get().put("user_info", me);
        XxcMainActivity host = host();
        ActivityController<CenterActivity> gone = Robolectric.buildActivity(CenterActivity.class);
        // The parent is set before setup, so the tab forwards its for-result start to the host.
        shadowOf(gone.get()).setParent(host);
        tap(gone.setup().get().findViewById(R.id.identification));
        Intent identify = shadowOf(host).getNextStartedActivityForResult().intent;
        // The page that made the request is gone before the result returns.
        gone.pause().stop().destroy(); // e.g. recreated while identifying
        TextView identity = tab(CenterActivity.class, host).findViewById(R.id.identity);
        assertEquals("审核未通过", identity.getText().toString());
        // The result reaches the host only after the new tab exists, and the new tab must switch
        // to the not-verified label.
        shadowOf(host).receiveResult(identify, Activity.RESULT_OK, new Intent());
        await(() -> "未认证".equals(identity.getText().toString()));
    }
}
