/*
 * Drives the group announcement screen end to end against the stub server. The creator opens it
 * from the chat menu, types and publishes a notice, and a member then sees it read-only. The
 * creator reopens it to clear the notice. After each publish the test waits for the screen to
 * finish, then reads the group's stored notify field on the server to check the outcome.
 */
package com.veltera.im.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.GroupaAnnounActivity;
import com.veltera.im.activity.IMChatActivity;
import com.veltera.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupaAnnounActivityTest extends GroupTestBase {

    /**
     * Reads the announcement as the stub server stores it, independent of what any screen shows.
     */
    private static String notify(String cgid) {
        return StubServer.group(cgid).get("notify").getAsString();
    }

    /** Taps the menu and confirms the dialog, whose confirm button reads as given. */
    private static void publish(GroupaAnnounActivity activity, String confirm) {
        click(activity, R.id.menu);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button's label separates publishing (确定, with text) from clearing (清空, with
        // empty text), so it is checked before the click.
        assertEquals(confirm, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.isFinishing());
    }

    @Test
    public void fromTheGroupMenuTheCreatorPublishesOrClearsOthersOnlyRead() {
        UserInfo ann = user("Ann"), bob = user("Bob");
        friends(ann, bob);
        String cgid = group(ann, "Ann的群", bob);

        IMChatActivity chat = chat(ann, cgid);
        Intent open = menu(chat, 0, GroupaAnnounActivity.class);
        GroupaAnnounActivity edit = start(GroupaAnnounActivity.class, open);
        // The menu action starts disabled and becomes enabled once content is typed.
        assertFalse(edit.findViewById(R.id.menu).isEnabled());
        type(edit, R.id.content, "周六聚餐");
        assertTrue(edit.findViewById(R.id.menu).isEnabled());
        publish(edit, "确定");
        assertEquals("周六聚餐", notify(cgid));
        // Hands the editor's result code and intent back to the chat, as the framework would,
        // before the chat is used to open the later screens.
        shadowOf(chat).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        GroupaAnnounActivity read = start(GroupaAnnounActivity.class, menu(chat(bob, cgid), 0, GroupaAnnounActivity.class));
        // Bob is not the creator: the menu and the editor are hidden, and the notice shows as the
        // author's name and the text on separate lines.
        assertEquals(View.GONE, read.findViewById(R.id.menu).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.et_view).getVisibility());
        assertEquals("Ann\n周六聚餐\n", texts(read.findViewById(R.id.conter)));

        // Ann must be the logged-in user again so that the reopened editor is hers.
        logIn(ann);
        GroupaAnnounActivity clear = start(GroupaAnnounActivity.class, menu(chat, 0, GroupaAnnounActivity.class));
        assertEquals("周六聚餐", ((EditText) clear.findViewById(R.id.content)).getText().toString());
        // With the text emptied, the action stays usable and becomes clearing, which stores an
        // empty notice.
        type(clear, R.id.content, "");
        publish(clear, "清空");
        assertEquals("", notify(cgid));
    }
}
