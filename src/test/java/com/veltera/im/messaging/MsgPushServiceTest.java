/*
 * Drives the push service end to end against the stub server: a logged-in user's push connection
 * registers and sends heartbeats, a friend request pushed to it becomes both a notification and a
 * friends_notice row in the recent list, and a logout command stops the service so it does not
 * return. A second test sends the logout request when no push service is running. Both rely on
 * MessagingTest's login caching the user, so login comes before the service is created.
 */
package com.veltera.im.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.service.xingxingcao.MsgPushService;
import com.veltera.baseim.socket.PushSocketThread;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MsgPushServiceTest extends MessagingTest {

    /**
     * The steps run in order, and each one assumes the connection and stored state the one before
     * it left.
     */
    @Test
    public void registersHeartbeatsShowsAndStoresNoticesAndLogsOut() throws Exception {
        // B only needs an account to send the request from, while A is cached as this device's
        // user and is the one the push service connects as.
        UserInfo b = account("13900000202");
        final UserInfo a = login("13900000201");
        ServiceController<MsgPushService> push = service(MsgPushService.class, new Intent());
        await(() -> StubServer.pushOnline(a.id));
        // The main looper's clock moves on 3 s before the wait, and the heartbeat count only has
        // to rise above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> StubServer.pushHeartbeats(a.id) > 0);

        // a friend request from B is pushed to A: a notification that opens the chat screen, and a friends_notice row
        post(APIUrls.URL_POST_FRIENDS_ADD_FRIENDS, b, "friendId", a.id, "info", "我是B");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification[] notice = new Notification[1];
        // Every notification is scanned on each poll and matched by its content text, and the
        // one-element array carries the match out of the lambda.
        await(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) if ("我是B".equals(shadowOf(n).getContentText())) notice[0] = n;
            return notice[0] != null;
        });
        Intent tapped = shadowOf(notice[0].contentIntent).getSavedIntent();
        assertEquals(IMChatActivity.class.getName(), tapped.getComponent().getClassName());
        // the chat screen it opens has no conversation: it closes, nothing can be sent
        assertTrue(start(IMChatActivity.class, tapped).isFinishing());
        // The wait for the row comes first so that the column assertion does not race the store's
        // write.
        await(() -> rows("chat_recent", a.id, "msg_type").size() == 1);
        assertEquals(Collections.singletonList("msg_type=friends_notice msg_content=我是B msg_unread_count=1"),
                rows("chat_recent", a.id, "msg_type", "msg_content", "msg_unread_count"));

        // logout: the logout frame, the service stops itself and does not come back
        push.withIntent(new Intent().putExtra("logout", "logout")).startCommand(0, 2);
        final Intent[] stopped = new Intent[1];
        // Because of the short-circuit, the stopped-service record is only polled once the server
        // shows A offline, and the intent it returns is kept in the array.
        await(() -> !StubServer.pushOnline(a.id)
                && (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);
        assertEquals(MsgPushService.class.getName(), stopped[0].getComponent().getClassName());
        // The controller is also in the list that stopServices destroys after the test.
        push.destroy();
        // Twenty rounds of 1 s of looper time plus 50 ms of real sleep give any reconnect, whether
        // it is posted to the main looper or runs on another thread, time to happen before the
        // check.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(50);
        }
        // PushSocketThread is reached through getInstance, so this checks the shared connection
        // object.
        assertFalse(PushSocketThread.getInstance().isConnected());
    }

    @Test
    public void logoutWhileThePushServiceIsNotRunningStopsIt() throws Exception {
        login("13900000203");
        // logout (BaseActivity.logoutInit's call) with no push service running: Android starts it for the request
        MsgPushService.stopMsgPushService(RuntimeEnvironment.getApplication());
        runServices();
        final Intent[] stopped = new Intent[1];
        // The stopped-service record is the only thing awaited here, and it shows the service
        // stopped itself.
        await(() -> (stopped[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);
        assertEquals(MsgPushService.class.getName(), stopped[0].getComponent().getClassName());
    }
}
