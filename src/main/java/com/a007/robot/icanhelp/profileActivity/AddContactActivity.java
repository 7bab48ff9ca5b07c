/*
 * Loads the device's phone contacts, tags each one as followed (type 3), registered (type 2) or
 * plain (type 1) by checking it against AttentionActivity's shared number lists, and shows them in
 * a list with followed contacts first. A search box matches typed text against local numbers or
 * names and also asks the server for a user, showing the local hit and the server hit in two
 * separate result panels. Taps, long presses and the adapter's follow button all go through
 * getInfothroughPhone, which fills the shared profile fields and then, based on a flag string,
 * opens a profile or runs addAttention or deleteAttention. phoneUsers, phoneNum and
 * contactNameList are parallel lists that must stay index-aligned, because list positions and
 * search indexes are used across all three.
 */
package com.a007.robot.icanhelp.profileActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.Adapters.PhoneUserAdapter;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;
import com.a007.robot.icanhelp.Util.NetworkUtils;
import com.a007.robot.icanhelp.profileActivity.friend.AttentionActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

/**
 * Implements PhoneUserAdapter.Callback so the adapter's per-row button reaches click(), and
 * View.OnClickListener for the search button and the two result panels.
 */
public class AddContactActivity extends Activity implements View.OnClickListener, PhoneUserAdapter.Callback {
    /**
     * The contact currently being acted on; it is reassigned by loading, sorting, searching and
     * list taps, and deleteAttention later reads whichever contact the last long press set here.
     */
    PhoneUser phoneUser;
    /**
     * Profile fields for the last user returned by a server lookup; search_layout2 and the
     * attention tasks read them, so they hold stale data until a new lookup succeeds. Before any
     * lookup faceImage is "" and the rest are null.
     */
    String id,realName,foundPhoneNum,gender,city,faceImage = "",rankScore,
            creditScore,school,nickName,sign;
    private RelativeLayout search_layout1, search_layout2;
    private TextView userGender, userCity, search_text1, search_text2, contact_name1, contact_name2, contact_phonenum1;
    private Button addFriend;
    private AutoCompleteTextView searchEdit;
    private LinearLayout searchLayout, contactLayout;
    private ImageView contactsImage1, contactsImage2;
    private ProgressBar progressBar;
    private String searchText;
    PhoneUserAdapter phoneUserAdapter;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private int myId;
    private int position;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy.
     */
    static AddContactActivity activity = null;
    /**
     * Index into phoneUsers of the contact shown in search_layout1; the search_layout1 click
     * reuses it, so it is only meaningful after a search that found a local match.
     */
    int matchedContactIndex = 0;
    /**
     * Dialog item order matters: index 0 is handled as dial and any other index as the second
     * action.
     */
    private String[] dialOrInviteItems = {"拨号", "邀请"};
    private String[] dialOrUnfollowItems = {"拨号", "取消关注"};
    /**
     * phoneUsers, phoneNum and contactNameList are filled together in getPhoneContacts and moved
     * together in init, so entry i in each describes the same contact.
     */
    private List<PhoneUser> phoneUsers = new ArrayList<PhoneUser>();
    private List<String> phoneNum = new ArrayList<String>();
    /**
     * These are the same list objects as AttentionActivity's static lists, not copies, so removing
     * a number here also changes the list AttentionActivity sees.
     */
    private List<String> phoneNumList = AttentionActivity.phoneNumlist;
    private List<String> phoneNumAll = AttentionActivity.phoneNumAll;
    private List<String> contactNameList = new ArrayList<String>();
    private ListView contactList;
    /**
     * Column order here fixes the cursor indexes below; reordering this array requires updating
     * the four index constants.
     */
    private static final String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_contacts_layout);
        init();
        activity = AddContactActivity.this;
        // A plain tap opens a local contact page for plain or registered contacts, and for
        // followed contacts fetches the server profile first (flag "2") so UserInfoActivity gets
        // full data.
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                phoneUser = phoneUsers.get(position);
                if (phoneUser.getType() == 1 || phoneUser.getType() == 2) {
                    Intent intent = new Intent(AddContactActivity.this, PhoneInfoActivity.class);
                    intent.putExtra("name", phoneUser.getName());
                    intent.putExtra("phoneNum", phoneUser.getPhoneNum());
                    intent.putExtra("contactid", phoneUser.getContactid());
                    intent.putExtra("photoid", phoneUser.getPhotoid());
                    startActivity(intent);
                } else if (phoneUser.getType() == 3) {
                    new getInfothroughPhone().execute(phoneUser.getPhoneNum(), "2");
                }
            }
        });
        // A long press offers dial or SMS invite for plain and registered contacts, and dial or
        // unfollow for followed ones; the unfollow goes through a phone lookup with flag "3" so
        // the server id is known before deleteAttention runs.
        contactList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                phoneUser = phoneUsers.get(position);
                if (phoneUser.getType() == 1 || phoneUser.getType() == 2) {
                    new AlertDialog.Builder(AddContactActivity.this)
                            .setTitle("选择操作")
                            .setIcon(R.drawable.contacts_plus)
                            .setItems(dialOrInviteItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneUser.getPhoneNum()));
                                        startActivity(intent);
                                    } else {
                                        // 实例化意向对象
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneUser.getPhoneNum()));
                                        // 定制短信内容
                                        intent.putExtra("sms_body", phoneUser.getName() + "，您好啊，我现在在用示例科技团队研发的 成电问问 app，快来下载跟我一起聊天吧！" + PhoneInfoActivity.url);
                                        // 启动！
                                        startActivity(intent);
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                } else {
                    new AlertDialog.Builder(AddContactActivity.this)
                            .setTitle("选择操作")
                            .setIcon(R.drawable.contacts_plus)
                            .setItems(dialOrUnfollowItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneUser.getPhoneNum()));
                                        startActivity(intent);
                                    } else {
                                        // phoneUser still holds this row's contact when
                                        // deleteAttention finishes, which is how that task knows
                                        // which row to change back to type 2.
                                        new getInfothroughPhone().execute(phoneUser.getPhoneNum(), "3");

                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
                // Returning true marks the long press as handled, so the normal item click does
                // not also fire.
                return true;
            }
        });
        // Any edit to the search text hides the search results and the spinner and brings the
        // contact list back, so stale results never stay beside new input.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                contactLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must run before the listeners in onCreate are attached, because it both loads the contacts
     * and looks up every view they use.
     */
    private void init() {
        getPhoneContacts();
        // Move followed contacts and registered contacts to the top of the list
        int followed = 0;
        // Moving an entry from index i to an earlier index shifts the entries in between right by
        // one, so the entry now at i was already handled and none is skipped. Example: [C plain, A
        // followed] gives i=0 C stays type 1; i=1 A moves to 0, giving [A, C] and followed=1.
        for (int i = 0; i < phoneNum.size(); i++) {
            String userPhoneNum = phoneNum.get(i);
            if (phoneNumList.contains(userPhoneNum)) {
                phoneUser = phoneUsers.get(i);
                phoneUser.setType(3);
                phoneUsers.remove(i);
                phoneUsers.add(0, phoneUser);

                phoneNum.remove(i);
                phoneNum.add(0, userPhoneNum);

                contactNameList.remove(i);
                contactNameList.add(0, phoneUser.getName());
                followed++;
            } else {
                phoneUser = phoneUsers.get(i);
                // Registered but not followed contacts go in at index followed, just after every
                // followed contact seen so far; a later followed contact inserted at 0 pushes them
                // down one, and followed grows by one, so the boundary holds.
                if (phoneNumAll.contains(userPhoneNum)) {
                    phoneUser.setType(2);
                    phoneUsers.remove(i);
                    phoneUsers.add(followed, phoneUser);

                    phoneNum.remove(i);
                    phoneNum.add(followed, userPhoneNum);

                    contactNameList.remove(i);
                    contactNameList.add(followed, phoneUser.getName());
                } else {
                    phoneUser.setType(1);
                }
            }
        }
        activity = AddContactActivity.this;
        sp = getSharedPreferences("user", MODE_APPEND);
        editor = sp.edit();
        // Falls back to 999 when no "id" has been stored, and that value is then sent as user_id
        // by the attention tasks.
        myId = sp.getInt("id", 999);
        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_text);
        // The autocomplete suggestions are the sorted phone numbers, so picking one produces an
        // exact string that the number search can match.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddContactActivity.this, android.R.layout.simple_dropdown_item_1line, phoneNum);
        searchEdit.setAdapter(adapter);
        addFriend = (Button) findViewById(R.id.search);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        contactLayout = (LinearLayout) findViewById(R.id.contacts_layout);
        search_layout1 = (RelativeLayout) findViewById(R.id.search_layout1);
        search_layout2 = (RelativeLayout) findViewById(R.id.search_layout2);
        search_text1 = (TextView) findViewById(R.id.search_text1);
        search_text2 = (TextView) findViewById(R.id.search_text2);
        contactsImage1 = (ImageView) findViewById(R.id.contactsImage1);
        contactsImage2 = (ImageView) findViewById(R.id.contactsImage2);
        contact_name1 = (TextView) findViewById(R.id.contacts_name1);
        contact_name2 = (TextView) findViewById(R.id.contacts_name2);
        contact_phonenum1 = (TextView) findViewById(R.id.contacts_phoneNum1);
        userGender = (TextView) findViewById(R.id.gender);
        userCity = (TextView) findViewById(R.id.user_city);
        progressBar = (ProgressBar) findViewById(R.id.attentionProgressBar);
        contactList = (ListView) findViewById(R.id.contacts_list);
        // The adapter gets this activity as its callback, which routes row button presses to
        // click().
        phoneUserAdapter = new PhoneUserAdapter(this, phoneUsers, this);
        contactList.setAdapter(phoneUserAdapter);
        addFriend.setOnClickListener(this);
        search_layout1.setOnClickListener(this);
        search_layout2.setOnClickListener(this);
    }

    /**
     * Queries the Phone data table, which has one row per phone number, so a contact with two
     * numbers becomes two entries in all three parallel lists.
     */
    private void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();
        Cursor phoneCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // Rows with no number are skipped, so no entry in phoneNum is empty.
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // Only spaces are removed, e.g. "123 456" becomes "123456"; other separators stay,
                // so matching against the server lists and the search text depends on the same
                // format.
                phoneNumber = phoneNumber.replaceAll(" ", "");
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                Bitmap contactPhoto = null;
                // A photo id of 0 means the contact has no photo, in which case the entry keeps a
                // null bitmap and the list and search panel skip setting an image.
                if (photoid > 0) {
                    Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                    contactPhoto = BitmapFactory.decodeStream(input);
                    try {
                        if (input != null) input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                phoneUser = new PhoneUser();
                phoneUser.setName(contactName);
                phoneUser.setPhoneNum(phoneNumber);
                phoneUser.setPhoto(contactPhoto);
                phoneUser.setContactid(contactid);
                phoneUser.setPhotoid(photoid);
                phoneUsers.add(phoneUser);
                phoneNum.add(phoneNumber);
                contactNameList.add(contactName);
            }
            phoneCursor.close();
        }
    }

    /**
     * Handles the search button and the two result panels; the panels read state left by the last
     * search and lookup, not by the click itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                searchText = searchEdit.getText().toString();
                // Nothing happens on empty text or with no network, so the contact list stays
                // visible.
                if (searchText.length() > 0 && NetworkUtils.isNetworkConnected(this)) {
                    searchLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // A leading digit selects number search; anything else is treated as a name.
                    // Both branches compare whole strings with equals, so partial input finds no
                    // local match.
                    if (Character.isDigit(searchText.charAt(0))) {
                        if (phoneNum.contains(searchText)) {
                            // The contains check above guarantees this loop hits break, leaving
                            // matchedContactIndex at the first entry with this exact number.
                            for (matchedContactIndex = 0; matchedContactIndex < phoneNum.size(); matchedContactIndex++) {
                                if (searchText.equals(phoneNum.get(matchedContactIndex))) {
                                    phoneUser = phoneUsers.get(matchedContactIndex);
                                    contact_name1.setText(phoneUser.getName());
                                    if (phoneUser.getPhoto() != null) {
                                        contactsImage1.setImageBitmap(phoneUser.getPhoto());
                                    }
                                    contact_phonenum1.setText(phoneUser.getPhoneNum());
                                    break;
                                }
                            }
                            search_layout1.setVisibility(View.VISIBLE);
                            search_text1.setVisibility(View.GONE);
                        } else {
                            search_layout1.setVisibility(View.GONE);
                            search_text1.setVisibility(View.VISIBLE);
                        }
                        // Flag "0" tells the lookup to only show its result and restore the result
                        // layout, without opening or following anything.
                        new getInfothroughPhone().execute(searchText, "0");
                    } else {
                        if (contactNameList.contains(searchText)) {
                            for (matchedContactIndex = 0; matchedContactIndex < contactNameList.size(); matchedContactIndex++) {
                                if (searchText.equals(contactNameList.get(matchedContactIndex))) {
                                    phoneUser = phoneUsers.get(matchedContactIndex);
                                    contact_name1.setText(phoneUser.getName());
                                    if (phoneUser.getPhoto() != null) {
                                        contactsImage1.setImageBitmap(phoneUser.getPhoto());
                                    }
                                    contact_phonenum1.setText(phoneUser.getPhoneNum());
                                    break;
                                }
                            }
                            search_layout1.setVisibility(View.VISIBLE);
                            search_text1.setVisibility(View.GONE);
                        } else {
                            search_layout1.setVisibility(View.GONE);
                            search_text1.setVisibility(View.VISIBLE);
                        }
                        // This task takes no parameters; it reads the searchText field, which is
                        // set just above.
                        new getInfothroughName().execute();
                    }
                }
                break;
            // Opens the local contact page for the contact found by the last search, taken from
            // matchedContactIndex.
            case R.id.search_layout1:
                Intent intent = new Intent(this, PhoneInfoActivity.class);
                intent.putExtra("name", phoneUsers.get(matchedContactIndex).getName());
                intent.putExtra("phoneNum", phoneUsers.get(matchedContactIndex).getPhoneNum());
                intent.putExtra("contactid", phoneUsers.get(matchedContactIndex).getContactid());
                intent.putExtra("photoid", phoneUsers.get(matchedContactIndex).getPhotoid());
                startActivity(intent);
                break;
            // Opens the server profile filled by the last successful lookup, with flag "1"; the
            // tap-through in getInfothroughPhone sends "0" instead.
            case R.id.search_layout2:
                Intent intent1 = new Intent(this, UserInfoActivity.class);
                intent1.putExtra("id", id);
                intent1.putExtra("name", realName);
                intent1.putExtra("faceImage", faceImage);
                intent1.putExtra("phoneNum", foundPhoneNum);
                intent1.putExtra("rank", rankScore);
                intent1.putExtra("gender", gender);
                intent1.putExtra("area", city);
                intent1.putExtra("school", school);
                intent1.putExtra("credit", creditScore);
                intent1.putExtra("nickName", nickName);
                intent1.putExtra("sign", sign);
                intent1.putExtra("flag", "1");
                startActivity(intent1);
                break;
        }

    }

    /**
     * Looks up a server user by exact real name from searchText and shows the first match in
     * search_layout2.
     */
    class getInfothroughName extends AsyncTask<String, String, String> {
        JSONObject json;

        @Override
        protected String doInBackground(String... params) {
            String path = SpeechApp.SERVER + "/android_connect/get_userinfo_realName.php";
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            paramters.add(new BasicNameValuePair("realName", searchText));
            // The request runs off the UI thread; the JSON is kept in a field because
            // doInBackground returns nothing and onPostExecute reads it from there.
            json = new JSONParser().makeHttpRequest(path, "GET", paramters);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // If the request failed and json is null, this throws, the catch logs it, and the
                // lines after the catch still hide the spinner.
                int success = json.getInt("success");
                if (success == 1) {
                    // Only the first element of the "userInfo" array is used, so with several
                    // users of the same name the others are ignored.
                    JSONObject jsonObject = json.getJSONArray("userInfo").getJSONObject(0);
                    id = jsonObject.getString("id");
                    realName = jsonObject.getString("realName");
                    foundPhoneNum = jsonObject.getString("phoneNum");
                    gender = jsonObject.getString("gender");
                    city = jsonObject.getString("city");
                    school = jsonObject.getString("school");
                    faceImage = jsonObject.getString("faceImage");
                    rankScore = jsonObject.getString("rankScore");
                    creditScore = jsonObject.getString("creditScore");
                    nickName = jsonObject.getString("nickName");
                    sign = jsonObject.getString("sign");
                    new ImgLoaderSave().showImgByAsync(contactsImage2, faceImage);
                    contact_name2.setText(realName);
                    // Gender "1" shows 男 on a deep sky blue background; any other value shows 女 on
                    // salmon.
                    userGender.setText(gender.equals("1")?"男":"女");
                    userGender.setBackgroundColor(gender.equals("1")?getResources().getColor(R.color.deepskyblue):getResources().getColor(R.color.salmon));
                    userCity.setText(city);
                    search_layout2.setVisibility(View.VISIBLE);
                    search_text2.setVisibility(View.GONE);
                } else {
                    search_layout2.setVisibility(View.GONE);
                    search_text2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both success and failure, so the spinner never stays up when a name
            // search ends.
            progressBar.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Looks up a server user by phone number; params[0] is the number and params[1] is the action
     * flag, which doInBackground passes through unchanged to onPostExecute.
     */
    class getInfothroughPhone extends AsyncTask<String, String, String> {
        JSONObject json;

        @Override
        protected String doInBackground(String... params) {
            String path = SpeechApp.SERVER + "/android_connect/get_userinfo_phoneNum.php";
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            paramters.add(new BasicNameValuePair("phoneNum", params[0]));
            json = new JSONParser().makeHttpRequest(path, "GET", paramters);
            return params[1];
        }

        @Override
        protected void onPostExecute(String flag) {
            boolean found = false;
            try {
                int success = json.getInt("success");
                if (success == 1) {
                    // This response's array is read under the lowercase key "userinfo".
                    JSONObject jsonObject = json.getJSONArray("userinfo").getJSONObject(0);
                    id = jsonObject.getString("id");
                    realName = jsonObject.getString("realName");
                    foundPhoneNum = jsonObject.getString("phoneNum");
                    gender = jsonObject.getString("gender");
                    city = jsonObject.getString("city");
                    school = jsonObject.getString("school");
                    faceImage = jsonObject.getString("faceImage");
                    rankScore = jsonObject.getString("rankScore");
                    creditScore = jsonObject.getString("creditScore");
                    nickName = jsonObject.getString("nickName");
                    sign = jsonObject.getString("sign");
                    // The search panel is filled even when the lookup came from a list tap or
                    // follow button, though it is only visible while the search layout is shown.
                    new ImgLoaderSave().showImgByAsync(contactsImage2, faceImage);
                    contact_name2.setText(realName);
                    userGender.setText(gender.equals("1")?"男":"女");
                    userGender.setBackgroundColor(gender.equals("1")?getResources().getColor(R.color.deepskyblue):getResources().getColor(R.color.salmon));
                    userCity.setText(city);
                    search_layout2.setVisibility(View.VISIBLE);
                    search_text2.setVisibility(View.GONE);
                    found = true;
                } else {
                    search_layout2.setVisibility(View.GONE);
                    search_text2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 0: search, 1: follow, 2: open profile, 3: unfollow; 1 to 3 only for the user found here
            if (flag.equals("0")) {
                // With flag "0" the layout is restored whether or not a user was found, so a
                // failed search still ends with the result panels showing.
                progressBar.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            } else if (!found) {
                return;
            } else if (flag.equals("1")) {
                new addAttention().execute();
            } else if (flag.equals("2")) {
                Intent intent = new Intent(AddContactActivity.this, UserInfoActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("name", realName);
                intent.putExtra("faceImage", faceImage);
                intent.putExtra("phoneNum", foundPhoneNum);
                intent.putExtra("rank", rankScore);
                intent.putExtra("gender", gender);
                intent.putExtra("area", city);
                intent.putExtra("school", school);
                intent.putExtra("credit", creditScore);
                intent.putExtra("nickName", nickName);
                intent.putExtra("sign", sign);
                intent.putExtra("flag", "0");
                startActivity(intent);
            } else if (flag.equals("3")) {
                new deleteAttention().execute();
            }
        }

    }

    /**
     * Adapter callback for a row's follow button; the button's tag holds the row index.
     */
    @Override
    public void click(View v) {
        // The row index is kept in the field so addAttention's onPostExecute can mark that row
        // followed after the lookup and the POST both finish.
        position = (Integer) v.getTag();
        new getInfothroughPhone().execute(phoneUsers.get(position).getPhoneNum(), "1");
    }

    /**
     * Posts a follow from myId to the looked-up user id, then records the id in the "attention"
     * preference set and marks the tapped row followed.
     */
    class addAttention extends AsyncTask<String, String, String> {
        JSONObject json;

        @Override
        protected String doInBackground(String... param) {
            String path = SpeechApp.SERVER + "/admin.php/Index/addAttentionUser";
            HttpClient hc = new DefaultHttpClient();
            HttpPost hp = new HttpPost(path);
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            paramters.add(new BasicNameValuePair("user_id", String.valueOf(myId)));
            paramters.add(new BasicNameValuePair("attention_id", id));
            // Sent as form fields encoded in UTF-8; attention_id is the id from the
            // getInfothroughPhone call that started this task.
            paramters.add(new BasicNameValuePair("attention_rank", "1"));
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        paramters, "utf-8");
                hp.setEntity(entity);
                HttpResponse hr = hc.execute(hp);
                // Success is judged only by HTTP 200; the response body is not read, so a
                // server-side refusal that still returns 200 counts as success.
                if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return "yes";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, so each task's client releases its connections whether the
                // POST worked, failed or threw.
                hc.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String flag) {
            // A null result means a non-200 status or an exception; in that case the user gets no
            // message and nothing changes.
            if (flag != null && flag.equals("yes")) {
                if (sp.getStringSet("attention", null) == null) {
                    Set<String> setAtten = new HashSet<String>();
                    setAtten.add(id);
                    editor.putStringSet("attention", setAtten);
                } else {
                    // The stored set is copied before adding, since the Android docs say the set
                    // returned by getStringSet must not be modified.
                    Set<String> attentionSet = new HashSet<String>(sp
                            .getStringSet("attention", null));
                    attentionSet.add(id);
                    editor.putStringSet("attention", attentionSet);
                }
                // commit writes synchronously, so the new set is stored before the row is updated.
                editor.commit();
                // Uses the row index saved in click(); this works only while the list order is
                // unchanged since that tap.
                phoneUsers.get(position).setType(3);
                phoneUserAdapter.notifyDataSetChanged();
                Toast.makeText(AddContactActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Removes a follow on the server for the looked-up id, then drops it from the stored
     * "attention" set and from the shared followed-number list, and turns the row back to
     * registered.
     */
    class deleteAttention extends AsyncTask<String, String, String> {
        JSONObject json = null;

        @Override
        protected String doInBackground(String... param) {
            String path = SpeechApp.SERVER + "/android_connect/delete_attention.php";
            List<NameValuePair> paramters = new ArrayList<NameValuePair>();
            paramters.add(new BasicNameValuePair("user_id", myId + ""));
            paramters.add(new BasicNameValuePair("attention_id", id));
            json = new JSONParser().makeHttpRequest(path, "GET", paramters);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // optInt returns 0 when "success" is missing, so a missing key, a null response and
            // any value other than 1 all show the failure toast.
            if (json == null || json.optInt("success") != 1) {
                Toast.makeText(AddContactActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(AddContactActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
            // Defaults to an empty set when none is stored, and copies it before removing, as
            // getStringSet requires.
            Set<String> attentionSet = new HashSet<String>(sp.getStringSet("attention", new HashSet<String>()));
            attentionSet.remove(id);
            editor.putStringSet("attention", attentionSet);
            editor.commit();
            // Changes the contact picked by the last long press; setting type 2 moves it to the
            // registered state but not to another position in the list.
            phoneUser.setType(2);
            phoneUserAdapter.notifyDataSetChanged();
            try {
                // If the number is not in the list, indexOf gives -1 and remove throws; the catch
                // absorbs that so the toast and preference update above still stand.
                int i = phoneNumList.indexOf(phoneUser.getPhoneNum());
                phoneNumList.remove(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the list on each return, so rows redraw when the activity comes back from a
     * profile or another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        phoneUserAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the static handle before teardown so it no longer points at this destroyed instance.
     */
    @Override
    public void onDestroy() {
        activity = null;
        super.onDestroy();
    }

}
