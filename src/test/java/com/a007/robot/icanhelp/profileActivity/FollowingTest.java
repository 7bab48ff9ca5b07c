/*
 * Tests the following screens: the followed-users list, the add-contact screen built from the
 * phone book, and the user info, more-settings and phone info screens. A test ContentProvider,
 * registered under the contacts authority, supplies the phone book. The per-test HTTP server
 * supplies the users and follow relations, with user 1 logged in and following users 2 and 3.
 * Tests move between screens by clicking views and opening each started intent with Robolectric.
 * They check the text on screen, the server's attention list read through follows, and the
 * attention string set stored in the "user" preferences. Failure paths are covered by swapping in
 * a server that answers one path only, or by stopping the server.
 */
package com.a007.robot.icanhelp.profileActivity;

import static com.a007.robot.icanhelp.TestSupport.nextStarted;
import static com.a007.robot.icanhelp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.TestSupport;
import com.a007.robot.icanhelp.profileActivity.friend.AttentionActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** Following: AttentionActivity, AddContactActivity, UserInfoActivity, UserMoreSettingActivity, PhoneInfoActivity */
@RunWith(RobolectricTestRunner.class)
public class FollowingTest {

    /** the phone's contacts provider: rows of name, number (the app's projection order) */
    public static class Contacts extends ContentProvider {
        /**
         * Column order is DISPLAY_NAME, NUMBER, PHOTO_ID, CONTACT_ID, and addRow in contacts fills
         * the columns in that order.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID});

        public boolean onCreate() { return true; }
        /**
         * Every call returns the same shared cursor whatever the arguments, so any selection or
         * sort order the app asks for is ignored. Rows come back in the order they were added.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        /**
         * The remaining methods change nothing and report null or zero rows.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The main screen from the login. The first test starts from its community tab.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        // 张三 (id 1) follows 李梅 (2) and 王建国 (3)
        main = TestSupport.loginAndOpenMain(TestSupport.PHONE, TestSupport.PASSWORD).get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Arguments come in name, phone pairs. An odd count makes the last nameAndPhone[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void contacts(String... nameAndPhone) {
        Contacts provider = new Contacts();
        for (int i = 0; i < nameAndPhone.length; i += 2) {
            // PHOTO_ID is null and CONTACT_ID is the pair's starting index. For example ("A", "1",
            // "B", "2") gives CONTACT_IDs 0 and 2.
            provider.rows.addRow(new Object[]{nameAndPhone[i], nameAndPhone[i + 1], null, (long) i});
        }
        // Each call registers a new provider under the authority, replacing any earlier one.
        // Calling contacts() with no arguments gives an empty phone book.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
    }

    /**
     * Checks that the app targeted the expected screen before building it, so a wrong navigation
     * fails here with the class names. setup() then runs the activity through create, start and
     * resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the server's raw attention list for the user. The delimiter \A matches only at the
     * start of input, so next() returns the whole body as one token. An empty body makes next()
     * throw NoSuchElementException.
     */
    private static String follows(int user) throws Exception {
        try (Scanner s = new Scanner(new URL(SpeechApp.SERVER + "/admin.php/Index/getAttentions?user_id=" + user).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Returns null when no attention set has been stored.
     */
    private static Set<String> attentionPref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getStringSet("attention", null);
    }

    /**
     * Builds the list with no intent and waits for the server's two followed users, so every
     * caller starts from a loaded list.
     */
    private static AttentionActivity openAttention() {
        AttentionActivity attention = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        ListView list = attention.findViewById(R.id.attention_list);
        waitFor("followed users", () -> list.getAdapter().getCount() == 2);
        return attention;
    }

    /**
     * Goes through the followed list's add_contact button, so the add screen opens only after the
     * followed users have loaded, as in the app.
     */
    private static AddContactActivity openAddContact() {
        AttentionActivity attention = openAttention();
        attention.findViewById(R.id.add_contact).performClick();
        return open(AddContactActivity.class, nextStarted(attention));
    }

    private static ListView contactList(AddContactActivity a) {
        return a.findViewById(R.id.contacts_list);
    }

    @Test
    public void followedUsersListOpensTheirInfo() {
        // Reaches the followed list the way a user does: the community tab, then its attention
        // button.
        main.findViewById(R.id.tab_community).performClick();
        main.findViewById(R.id.btn_attention).performClick();
        AttentionActivity attention = open(AttentionActivity.class, nextStarted(main));
        ListView list = attention.findViewById(R.id.attention_list);
        waitFor("followed users", () -> list.getAdapter().getCount() == 2);
        assertEquals("李梅", text(row(list, 0), R.id.attention_name));
        assertEquals("王建国", text(row(list, 1), R.id.attention_name));

        // Row 0 is the first followed user, user 2, so the info screen opened here is hers.
        list.performItemClick(row(list, 0), 0, 0);
        UserInfoActivity info = open(UserInfoActivity.class, nextStarted(attention));
        assertEquals("李梅", text(info, R.id.user_name));
        assertEquals("学生", text(info, R.id.jobName));
        assertEquals("等级：88  信用：90", text(info, R.id.UserRank));
        assertEquals("今天也要开心", text(info, R.id.sign_text));
        assertEquals("更多", text(info, R.id.moreOrconfirm));
        // The status and her own follows load after the screen opens, so these two are polled
        // while the rest is read at once.
        waitFor("her status", () -> text(info, R.id.friendSignStatus).equals("会议中"));
        waitFor("whom she follows", () -> text(info, R.id.attentionName2).equals("王建国"));
        assertEquals("张三", text(info, R.id.attentionName1));
        assertEquals("男", text(info, R.id.gender2));
        // She follows two users, and they fill slots 1 and 2, so slot 3 stays INVISIBLE.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.attentionUser3).getVisibility());
    }

    @Test
    public void contactsListFollowedFirstThenRegisteredAndAddFollows() throws Exception {
        // The third contact's number contains spaces, and the test expects it to still match
        // registered user 4.
        contacts("路人甲", "13900000009", "李梅", "13800000002", "赵丽", "138 0000 0004");
        AddContactActivity add = openAddContact();
        assertEquals(Arrays.asList("13800000002", "13800000003"), AttentionActivity.phoneNumlist);
        assertEquals(4, AttentionActivity.phoneNumAll.size());
        ListView list = contactList(add);
        // The rows come back reordered: the followed contact first, then the registered but
        // unfollowed one, then the contact who is not a user. Only the middle row offers
        // addFriend.
        assertEquals("李梅", text(row(list, 0), R.id.contacts_name));
        assertEquals("赵丽", text(row(list, 1), R.id.contacts_name));
        assertEquals("路人甲", text(row(list, 2), R.id.contacts_name));
        assertEquals(null, row(list, 0).findViewById(R.id.addFriend));
        assertEquals(null, row(list, 2).findViewById(R.id.addFriend));
        list.performItemClick(row(list, 0), 0, 0);
        // Clicking a followed contact opens user info with the user id "2" as a String extra.
        assertEquals("2", open(UserInfoActivity.class, nextStarted(add)).getIntent().getStringExtra("id"));

        row(list, 1).findViewById(R.id.addFriend).performClick();
        // The button vanishes once the follow succeeds. The test then checks three things: the
        // success toast, the server's list, and the stored set, which grows from {2, 3} to {2, 3,
        // 4}.
        waitFor("赵丽 followed", () -> row(list, 1).findViewById(R.id.addFriend) == null);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(follows(1).contains("赵丽"));
        assertEquals(new HashSet<>(Arrays.asList("2", "3", "4")), attentionPref());
    }

    @Test
    public void searchByPhoneOrNameShowsContactAndUserOrNotFound() {
        contacts("赵丽", "13800000004");
        AddContactActivity add = openAddContact();
        TextView search = add.findViewById(R.id.search_text);
        View searchLayout = add.findViewById(R.id.searchLayout);

        // Searching for a registered user's number shows two rows: search_layout1 for the matching
        // contact and search_layout2 for the user's profile, which includes gender and city.
        search.setText("13800000004");
        add.findViewById(R.id.search).performClick();
        waitFor("phone search", () -> searchLayout.getVisibility() == View.VISIBLE);
        assertEquals("赵丽", text(add, R.id.contacts_name1));
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_layout1).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_layout2).getVisibility());
        assertEquals("赵丽", text(add, R.id.contacts_name2));
        assertEquals("女", text(add, R.id.gender));
        assertEquals("重庆市渝中区", text(add, R.id.user_city));

        search.setText("王建国");
        add.findViewById(R.id.search).performClick();
        waitFor("name search", () -> searchLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_text1).getVisibility());
        assertEquals("王建国", text(add, R.id.contacts_name2));

        // A number that belongs to no user shows both search texts, and the user row is GONE.
        search.setText("13999999999");
        add.findViewById(R.id.search).performClick();
        waitFor("no user", () -> searchLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_text1).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_text2).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.search_layout2).getVisibility());
    }

    @Test
    public void longPressDialsInvitesOrUnfollows() throws Exception {
        contacts("路人甲", "13900000009", "李梅", "13800000002");
        AddContactActivity add = openAddContact();
        ListView list = contactList(add);
        // Simulates a long press by calling the list's listener directly, with the position also
        // used as the id, and then picks a dialog item by index.
        AdapterLongPress press = (position, item) -> {
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        };
        // Row 1 is the contact who is not a user, because the followed contact sorts to row 0 even
        // though it was added second. For that row, item 0 dials and item 1 opens an SMS invite.
        press.at(1, 0);
        Intent dial = nextStarted(add);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000009", dial.getDataString());
        press.at(1, 1);
        Intent sms = nextStarted(add);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("路人甲，您好啊"));

        // For the followed contact at row 0, item 1 unfollows. The stored set drops from {2, 3} to
        // {3}, and the row gains an addFriend button.
        press.at(0, 1);
        waitFor("李梅 unfollowed", () -> row(list, 0).findViewById(R.id.addFriend) != null);
        assertFalse(follows(1).contains("李梅"));
        assertEquals(new HashSet<>(Arrays.asList("3")), attentionPref());
    }

    /**
     * A two-int functional interface for the lambda above, since java.util.function has no
     * consumer that takes two ints.
     */
    interface AdapterLongPress {
        void at(int position, int item);
    }

    @Test
    public void followFromInfoOfAFoundUser() throws Exception {
        // An empty phone book, so the screen shows only the search results.
        contacts();
        AddContactActivity add = openAddContact();
        ((TextView) add.findViewById(R.id.search_text)).setText("赵丽");
        add.findViewById(R.id.search).performClick();
        waitFor("name search", () -> add.findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.search_layout2).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, nextStarted(add));
        assertEquals("赵丽", text(info, R.id.user_name));
        assertEquals("新人报到", text(info, R.id.sign_text));
        // Someone not yet followed gets the confirm label instead of more, and her blog stays
        // closed: a toast appears and no activity starts.
        assertEquals("确认", text(info, R.id.moreOrconfirm));
        waitFor("she follows nobody", () -> info.findViewById(R.id.noAttention_text).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.friend_blog).performClick();
        assertEquals("您还未关注该用户，还不能查看动态哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(info).getNextStartedActivity());

        info.findViewById(R.id.attention).performClick();
        // Following from the info screen finishes both that screen and the add screen.
        waitFor("followed", () -> info.isFinishing() && add.isFinishing());
        assertTrue(follows(1).contains("赵丽"));
        assertEquals(new HashSet<>(Arrays.asList("2", "3", "4")), attentionPref());
    }

    @Test
    public void userWithoutSignIsCalledLazy() {
        // The sign extra holds the literal text "null", and the screen treats it as no signature.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("id", "4").putExtra("sign", "null");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertEquals("这个人很懒，连签名都没留下", text(info, R.id.sign_text));
    }

    @Test
    public void unfollowThroughMoreClosesBothScreens() throws Exception {
        AttentionActivity attention = openAttention();
        ListView list = attention.findViewById(R.id.attention_list);
        // Row 1 is the second followed user, id 3. Both the blog and the more-settings paths below
        // start from this user.
        list.performItemClick(row(list, 1), 1, 1);
        UserInfoActivity info = open(UserInfoActivity.class, nextStarted(attention));
        info.findViewById(R.id.friend_blog).performClick();
        Intent blog = nextStarted(info);
        assertEquals(ReadBlogActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("3", blog.getStringExtra("id"));

        info.findViewById(R.id.moreOrconfirm).performClick();
        UserMoreSettingActivity more = open(UserMoreSettingActivity.class, nextStarted(info));
        more.findViewById(R.id.user_info).performClick();
        InfoDetailActivity detail = open(InfoDetailActivity.class, nextStarted(more));
        assertEquals("王建国", text(detail, R.id.name));
        assertEquals("男", text(detail, R.id.gender));
        assertEquals("300", text(detail, R.id.rank_text));
        assertEquals("四川省成都市", text(detail, R.id.city));

        more.findViewById(R.id.cancel_attention).performClick();
        // Unfollowing needs the confirm dialog's positive button. Success finishes both screens
        // and shrinks the stored set to {2}.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("unfollowed", () -> more.isFinishing() && info.isFinishing());
        assertFalse(follows(1).contains("王建国"));
        assertEquals(new HashSet<>(Arrays.asList("2")), attentionPref());
    }

    @Test
    public void phoneInfoShowsContactAndDialsOrInvites() {
        contacts("路人甲", "13900000009");
        AddContactActivity add = openAddContact();
        ListView list = contactList(add);
        // The only contact is not a user, so clicking the row opens the phone info screen instead
        // of user info.
        list.performItemClick(row(list, 0), 0, 0);
        PhoneInfoActivity info = open(PhoneInfoActivity.class, nextStarted(add));
        assertEquals("路人甲", text(info, R.id.name));
        assertEquals("13900000009", text(info, R.id.phoneNum));
        info.findViewById(R.id.call_phone).performClick();
        assertEquals("tel:13900000009", nextStarted(info).getDataString());
        info.findViewById(R.id.invitation).performClick();
        Intent sms = nextStarted(info);
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("路人甲，您好啊"));
    }

    @Test
    public void aContactWhoIsNoUserOpensNoUserFoundBefore() throws Exception {
        contacts("李梅", "13800000002");
        AddContactActivity add = openAddContact();
        ((TextView) add.findViewById(R.id.search_text)).setText("赵丽");
        add.findViewById(R.id.search).performClick();
        waitFor("name search", () -> add.findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE);
        // From here the phone number lookup answers success 0. Clicking the followed contact then
        // shows the no-user text and starts nothing. The finally block stops this server even when
        // an assertion fails.
        HttpServer server = TestSupport.serveOnly("/android_connect/get_userinfo_phoneNum.php", "{\"success\":0}");
        try {
            contactList(add).performItemClick(row(contactList(add), 0), 0, 0);
            waitFor("no user", () -> add.findViewById(R.id.search_text2).getVisibility() == View.VISIBLE);
            assertEquals(null, shadowOf(add).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnfollowTheServerDoesNotConfirmChangesNothing() throws Exception {
        contacts("李梅", "13800000002");
        ListView list = contactList(openAddContact());
        // The lookup still returns user 2, but every other request goes unanswered, so the
        // unfollow gets no confirmation from the server.
        HttpServer server = TestSupport.serveOnly("/android_connect/get_userinfo_phoneNum.php", "{\"success\":1,\"userinfo\":[{"
                + "\"id\":\"2\",\"realName\":\"李梅\",\"phoneNum\":\"13800000002\",\"gender\":\"0\",\"city\":\"\",\"school\":\"\","
                + "\"faceImage\":\"\",\"rankScore\":\"88\",\"creditScore\":\"90\",\"nickName\":\"\",\"sign\":\"\"}]}");
        try {
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            waitFor("the refusal", () -> "取消关注失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop(0);
        }
        // The refused unfollow leaves the row without an addFriend button and the stored set at
        // {2, 3}.
        assertEquals(null, row(list, 0).findViewById(R.id.addFriend));
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), attentionPref());
    }

    @Test
    public void anUnfollowThroughMoreThatFailsKeepsBothScreens() {
        AttentionActivity attention = openAttention();
        ListView list = attention.findViewById(R.id.attention_list);
        list.performItemClick(row(list, 1), 1, 1);
        UserInfoActivity info = open(UserInfoActivity.class, nextStarted(attention));
        info.findViewById(R.id.moreOrconfirm).performClick();
        UserMoreSettingActivity more = open(UserMoreSettingActivity.class, nextStarted(info));
        // With the server down, the unfollow request fails. Both screens then stay open, the
        // button is enabled again, and the stored set is unchanged.
        TestSupport.stopServer();
        more.findViewById(R.id.cancel_attention).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the failure", () -> "取消关注失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(more.isFinishing() || info.isFinishing());
        assertTrue(more.findViewById(R.id.cancel_attention).isEnabled());
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), attentionPref());
    }
}
