/*
 * Tests the invitation detail screen that a group join message opens. invitation builds the shared
 * fixture: three users, Ann's group with Bob, join approval switched on, and the JSON extra for
 * Bob inviting Dan. Each test opens the screen as a different user and consents through consent,
 * which records the screen's events and expects CheckSucceed for message m1 first. member then
 * reads the stub server's member list. The owner's consent adds Dan directly, while Dan's own
 * consent only files a notice that the owner has to agree to.
 */
package com.veltera.im.groups;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltera.baseim.model.UserInfo;
import com.veltera.im.R;
import com.veltera.im.activity.InviteInfoActivity;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InviteInfoActivityTest extends GroupTestBase {

    /**
     * Set by invitation, which each test calls first; member relies on cgid being set.
     */
    private UserInfo ann, bob, dan;
    private String cgid;

    /** Bob, a member of Ann's group that needs approval, asks to bring in his friend Dan. */
    private Intent invitation() {
        ann = user("Ann");
        bob = user("Bob");
        dan = user("Dan");
        friends(ann, bob);
        friends(bob, dan);
        cgid = group(ann, "Ann的群", bob);
        // Sets check to 1 for the group, so joining by invitation goes through approval.
        post(ann, APIUrls.URL_POST_CHAT_CHECK_JOIN, "cgid", cgid, "check", "1");
        // OtherList carries the single invited id and GMid the owner's id; one id here is why the
        // screen reports one friend.
        String invite = "{\"uid\":\"" + bob.id + "\",\"name\":\"Bob\",\"OtherList\":\"" + dan.id
                + "\",\"GMid\":\"" + ann.id + "\",\"info\":\"我朋友\",\"state\":\"0\"}";
        return new Intent().putExtra("inviteInfo", invite).putExtra("cgid", cgid).putExtra("messageId", "m1");
    }

    private boolean member(UserInfo u) {
        JsonObject group = StubServer.group(cgid);
        // Searches the member array's JSON text for an exact "id" field holding the user's id.
        return group.getAsJsonArray("userInfos").toString().contains("\"id\":\"" + u.id + "\"");
    }

    private InviteInfoActivity consent(Intent intent) {
        // The recorder is created before the screen starts so it catches the event raised on
        // consent; it is stopped before got is read.
        Events events = new Events();
        final InviteInfoActivity info = start(InviteInfoActivity.class, intent);
        click(info, R.id.consentJoin);
        await(() -> info.isFinishing());
        events.stop();
        assertEquals("CheckSucceed", events.got.get(0).getCodeType());
        assertEquals("m1", events.got.get(0).getParam1());
        return info;
    }

    @Test
    public void ownerReadsTheInvitationAndConsentAddsTheInvited() {
        Intent intent = invitation();
        logIn(ann);
        final InviteInfoActivity info = start(InviteInfoActivity.class, intent);
        assertEquals("邀请详情", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals("邀请1位好友进群", ((TextView) info.findViewById(R.id.friendNum)).getText().toString());
        assertEquals("我朋友", ((TextView) info.findViewById(R.id.inviteInfo)).getText().toString());
        final RecyclerView invited = (RecyclerView) info.findViewById(R.id.recyclerView);
        // The owner's name and the invited list both load asynchronously, so both are awaited
        // before the list's text is read.
        await(() -> "Ann".contentEquals(((TextView) info.findViewById(R.id.userName)).getText())
                && invited.getChildCount() == 1);
        assertEquals("Dan\n", texts(invited));

        assertFalse(member(dan));
        consent(intent);
        assertTrue(member(dan));
    }

    @Test
    public void theInvitedAppliesAndJoinsOnceTheOwnerAgreesToTheNotice() throws Exception {
        Intent intent = invitation();
        logIn(dan);
        // When Dan, the invited user, consents, it counts only as an application; membership waits
        // for the owner.
        consent(intent);
        assertFalse(member(dan));

        // No screen in the tree lists group join notices: the owner answers through the notice calls.
        JSONObject notice = post(ann, APIUrls.URL_POST_NOTICE_GROUP_NOTICEPAGER, "size", "10", "cursor", "0")
                .getJSONArray("messages").getJSONObject(0);
        // The notice names the group and Dan as the applicant, with status 1 as the server reports
        // it before the owner answers.
        assertEquals(cgid, notice.getString("cgid"));
        assertEquals(dan.id, notice.getString("uids"));
        assertEquals("1", notice.getString("status"));
        assertTrue(post(ann, APIUrls.URL_POST_NOTICE_AGREE_NOTICE, "nid", notice.getString("id")).getBoolean("success"));
        assertTrue(member(dan));
    }
}
