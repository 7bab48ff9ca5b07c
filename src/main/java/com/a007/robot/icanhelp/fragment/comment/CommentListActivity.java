/*
 * Shows one community post as a header above its comments, and lets the user add a comment.
 * onCreate binds views with ButterKnife and fills the header from the "friendCom" extra. It then
 * starts LoadAllComment, which fetches the comments for message_id into the shared comments list
 * and creates the adapter over that list. insertComment sends the typed text together with
 * message_id and the current user. On success it appends a local Comment to the same list and
 * refreshes the adapter. commentListAdapter is assigned only when a load finishes, and
 * insertComment's success path calls notifyDataSetChanged on it.
 */
package com.a007.robot.icanhelp.fragment.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.Photo.SystemConfig;
import com.a007.robot.icanhelp.Photo.adapter.ImageAdapter;
import com.a007.robot.icanhelp.Photo.util.NormalUtil;
import com.a007.robot.icanhelp.Photo.wiget.MyGridView;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;
import com.a007.robot.icanhelp.Util.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class CommentListActivity extends Activity implements View.OnClickListener{
    /**
     * message_id comes from the launching intent and is 0 when the extra is absent. user is the
     * logged-in id taken from MainActivity.userID.
     */
    private int message_id, user;
    private TextView friendName, friendMessageText, updateTime;
    private ImageView friendImage;
    private LinearLayout videolayout;
    private Intent intent;
    private ImageView videoImage;
    private ImageButton videoPlayBtn;
    private VideoView mVideoView;
    private ProgressBar mProgressBar;
    private MyGridView gridview;
    private String sendComUrl = SpeechApp.SERVER + "/android_connect/insert_comment.php";
    private String listUrl = SpeechApp.SERVER + "/android_connect/get_all_comments.php";
    /**
     * Filled by LoadAllComment and appended to by insertComment. The adapter holds this same list
     * object, so appended items show after notifyDataSetChanged.
     */
    private List<Comment> comments = new ArrayList<>();
    @BindView(R.id.comment_listview)
    ListView commentList;
    @BindView(R.id.comment_edit)
    EditText commentEdit;
    @BindView(R.id.commentsave)
    Button commentSave;
    @BindView(R.id.no_comment)
    TextView noComment;
    commentListAdapter commentListAdapter;
    InputMethodManager inputManager;

    @Override
    public void onCreate(Bundle saveInstancestate) {
        super.onCreate(saveInstancestate);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Window features must be requested before setContentView, which comes next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.comment_layout);
        // Binding has to follow setContentView so the @BindView ids resolve. initView uses
        // commentSave, so it must come after the bind.
        ButterKnife.bind(this);
        initView();
        // initHeadView reads the intent field that initView assigns, so the two calls cannot be
        // swapped.
        initHeadView();

        // The load starts only after every view it touches has been bound.
        new LoadAllComment().execute();
    }

    private void initView() {
        intent = this.getIntent();
        message_id = intent.getIntExtra("message_id", 0);
        user = MainActivity.userID;

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        commentSave.setOnClickListener(this);
    }

    private void initHeadView() {
        friendImage = findViewById(R.id.friend_image);
        friendName = findViewById(R.id.friend_name);
        friendMessageText = findViewById(R.id.friend_message_text);
        updateTime = findViewById(R.id.update_time);
        gridview = findViewById(R.id.gridview);
        videolayout = findViewById(R.id.video_layout);
        videoImage = findViewById(R.id.video_image);
        videoPlayBtn = findViewById(R.id.video_play_btn);
        mVideoView = findViewById(R.id.videoview);
        mProgressBar = findViewById(R.id.progressbar);

        FriendCommunity friendCom = (FriendCommunity) intent.getSerializableExtra("friendCom");
        // 0 is video, 1 is text and 2 is images. Any other value matches no case, so the header
        // keeps its inflated texts and visibilities.
        switch (friendCom.getFriend_type()){
            case 0: // video
                gridview.setVisibility(View.GONE);

                videolayout.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                videoImage.setVisibility(View.VISIBLE);
                videoPlayBtn.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);

                friendName.setText(friendCom.getFriend_name());
                friendMessageText.setText(friendCom.getMessage_text());
                updateTime.setText(friendCom.getUpdate_time());
                new ImgLoaderSave().showImgByAsync(friendImage,friendCom.getFriend_image());

                break;
            case 1: // text
                videolayout.setVisibility(View.GONE);

                mVideoView.setVisibility(View.GONE);
                videoImage.setVisibility(View.GONE);
                videoPlayBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);

                friendName.setText(friendCom.getFriend_name());
                friendMessageText.setText(friendCom.getMessage_text());
                updateTime.setText(friendCom.getUpdate_time());
                new ImgLoaderSave().showImgByAsync(friendImage,friendCom.getFriend_image());

                break;
            case 2: // images
                // Worked example: a 1080 px screen, with dip2px scaling by 3, gives 90 dp = 270 px
                // and 3 dp = 9 px. That makes Width = 1080 − 270 − 18 = 792, and each of the three
                // columns 264 px.
                int Width = SystemConfig.getWidth()
                        - NormalUtil.dip2px(this, 50 + 20 + 20)
                        - NormalUtil.dip2px(this, 3) * 2;
                int childWidth = Width / 3;

                videolayout.setVisibility(View.GONE);

                mVideoView.setVisibility(View.GONE);
                videoImage.setVisibility(View.GONE);
                videoPlayBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);

                friendName.setText(friendCom.getFriend_name());
                friendMessageText.setText(friendCom.getMessage_text());
                updateTime.setText(friendCom.getUpdate_time());
                new ImgLoaderSave().showImgByAsync(friendImage,friendCom.getFriend_image());

                // The grid is shown only when at least one image is present; a null or empty list
                // hides it.
                if(friendCom.getImageDatas()!=null&&friendCom.getImageDatas().size()!=0){
                    gridview.setVisibility(View.VISIBLE);
                    ImageAdapter imageAdapter = new ImageAdapter(this,friendCom.getImageDatas(),childWidth);
                    gridview.setAdapter(imageAdapter);
                }else{
                    gridview.setVisibility(View.GONE);
                }

                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commentsave:
                String text = commentEdit.getText().toString();

                // Empty text sends nothing. Text made only of spaces has a length above 0 and is
                // sent.
                if (text.length()>0){
                    new insertComment().execute(text);
                }
        }
    }


    //上传数据库
    class insertComment extends AsyncTask<String, String, String> {
        JSONObject json;

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> paramters = new ArrayList<>();
            paramters.add(new BasicNameValuePair("message_id", "" + message_id));
            paramters.add(new BasicNameValuePair("user", "" + user));
            paramters.add(new BasicNameValuePair("comment", args[0]));
            JSONParser jsonParser = new JSONParser();
            json = jsonParser.makeHttpRequest(sendComUrl, "GET", paramters);

            // The sent text is returned so onPostExecute can add the same text to the list without
            // another fetch.
            return args[0];
        }
        @Override
        protected void onPostExecute(String commentText) {
            // no answer (no network): the comment stays in the box to send again
            if (json == null) return;
            try {
                int successValue = json.getInt("success");
                // Any success value other than 1 leaves the box, the keyboard and the list
                // unchanged.
                if(successValue == 1){
                    inputManager.hideSoftInputFromWindow(commentEdit.getWindowToken(),0);
                    // The local entry uses the device date from util.getDate() and the current
                    // user id, not values returned by the server.
                    comments.add(new Comment(commentText, util.getDate(), MainActivity.userID+""));
                    commentListAdapter.notifyDataSetChanged();
                    commentEdit.setText("");
                    // Once one comment exists, the "no comment" label is hidden.
                    noComment.setVisibility(View.GONE);
                    Toast.makeText(CommentListActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //评论列表
    class LoadAllComment extends AsyncTask<String, String, String> {
        JSONObject json;

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> paramters = new ArrayList<>();
            paramters.add(new BasicNameValuePair("message_id", "" + message_id));
            JSONParser jsonParser = new JSONParser();
            json = jsonParser.makeHttpRequest(listUrl, "GET", paramters);

            // The result is unused; the response reaches onPostExecute through the json field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // no answer (no network) is taken as a malformed one
                if (json == null) throw new JSONException("no answer");
                int successValue = json.getInt("success");
                if (successValue == 1) {
                    JSONArray commentArr = json.getJSONArray("commentMessage");
                    for (int i = 0; i < commentArr.length(); i++) {
                        // Each element needs "comment", "updateTime" and "user" keys. A missing
                        // key throws and jumps to the catch with the earlier elements already
                        // added.
                        JSONObject c = commentArr.getJSONObject(i);
                        String com = c.getString("comment");
                        String updataTime = c.getString("updateTime");
                        String user = c.getString("user");
                        Comment comment = new Comment(com, updataTime, user);
                        comments.add(comment);
                    }
                    // The adapter is created only after the list is filled, so the first layout
                    // already shows every loaded comment.
                    commentListAdapter = new commentListAdapter(CommentListActivity.this, comments);
                    commentList.setAdapter(commentListAdapter);
                } else {
                    // With a success value other than 1, an adapter over the list is still set, so
                    // a later sent comment has a place to appear; the "no comment" label is shown.
                    commentListAdapter = new commentListAdapter(CommentListActivity.this, comments);
                    commentList.setAdapter(commentListAdapter);
                    noComment.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // the comments read so far are shown, and a sent one joins them
                commentListAdapter = new commentListAdapter(CommentListActivity.this, comments);
                commentList.setAdapter(commentListAdapter);
            }
        }
    }

}
