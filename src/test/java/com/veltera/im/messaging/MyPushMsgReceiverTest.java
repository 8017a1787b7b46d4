/*
 * Feeds the app's push receiver a vendor registration event as if on a Meizu device, then follows
 * what that sets off. The push id is stored, and the push service is started. The service
 * registers the logged-in user with the stub server and then stops itself. Logging out from a
 * screen afterwards clears the cached user and sends the service a logout request.
 */
package com.veltera.im.messaging;

import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.baseim.utils.SharedPreferencesUtils;
import com.veltera.im.MyPushMsgReceiver;
import com.veltera.im.activity.BaseActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyPushMsgReceiverTest extends MessagingTest {

    /**
     * An empty subclass, so the test can build a BaseActivity and call its logoutInit.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void meizuRegistrationStoresPushIdAndPushServiceHandsOverUntilLogout() throws Exception {
        // The manufacturer is set first, so every later call in the test sees a Meizu device.
        ShadowBuild.setManufacturer("Meizu");
        final UserInfo a = login("13900000301");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The intent carries the receiver's push-event action, the register-status method and the
        // push id.
        new MyPushMsgReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(MzPushMessageReceiver.ACTION_PUSH_EVENT)
                .putExtra(MzPushMessageReceiver.EXTRA_METHOD, MzPushMessageReceiver.METHOD_REGISTER_STATUS)
                .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, "mz-301"));
        assertEquals("mz-301", SharedPreferencesUtils.getMeizuPushId());

        // the push service it starts registers the user, then leaves the pushing to the vendor
        Intent started = app.getNextStartedService();
        assertEquals(MsgPushService.class.getName(), started.getComponent().getClassName());
        // The captured start intent is run in a real service so that its registration can be
        // observed.
        service(MsgPushService.class, started);
        await(() -> StubServer.pushOnline(a.id));
        final Intent[] stopped = new Intent[1];
        // The service then stops itself even though the user is still logged in.
        await(() -> (stopped[0] = app.getNextStoppedService()) != null);
        assertEquals(MsgPushService.class.getName(), stopped[0].getComponent().getClassName());

        // logout on this device: vendor push unregistered with the stored id, the push service told, the cached user gone
        Robolectric.buildActivity(Screen.class).setup().get().logoutInit();
        assertNull(MsgCache.get(RuntimeEnvironment.getApplication()).getAsObject("user_info"));
        Intent logout = null;
        // Drains every started-service intent and keeps the last one that has a logout extra; if
        // none has it, logout stays null and the next line throws.
        for (Intent i; (i = app.getNextStartedService()) != null; ) if (i.hasExtra("logout")) logout = i;
        assertEquals(MsgPushService.class.getName(), logout.getComponent().getClassName());
    }
}
