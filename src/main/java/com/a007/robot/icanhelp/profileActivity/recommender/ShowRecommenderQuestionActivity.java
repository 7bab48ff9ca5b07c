/*
 * Fetches one question's answer from the server, using the id passed in the launching intent, and
 * shows it in one of four forms. onCreate binds the views, reads the question id, builds the local
 * docs directory and reads the stored user id. It then starts an asynchronous GET request, whose
 * response fills question and answer before displayAnswer runs. displayAnswer picks the form from
 * the last path segment of answer: an image, a video played from the answer URI, a document opened
 * from local storage after an optional download, or plain text. Download progress reaches mHandler
 * as messages with what equal to 1. The collect button sends a second GET request that saves the
 * question for the stored user.
 */
package com.a007.robot.icanhelp.profileActivity.recommender;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.DownloadUtil;
import com.a007.robot.icanhelp.Util.OpenFileUtil;
import com.a007.robot.icanhelp.Util.ToastUtils;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.view.DragImageView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.androidessence.pinchzoomtextview.PinchZoomTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示推荐问题的答案，并可收藏该问题
 */
public class ShowRecommenderQuestionActivity extends Activity implements View.OnClickListener {
    /**
     * Filled by ButterKnife.bind in onCreate, so these fields are null before that call and again
     * after the binding's unbind.
     */
    @BindView(R.id.button_question_back)
    Button detailBack;

    @BindView(R.id.textview_question_head)
    TextView question_show;
    @BindView(R.id.dragimageview_answer)
    DragImageView imageView;
    @BindView(R.id.videoview_answer)
    VideoView videoView;
    @BindView(R.id.scrollview_answer)
    ScrollView textAnswerScrollView;
    @BindView(R.id.pinchzoomtextview_answer)
    PinchZoomTextView answerTextView;
    @BindView(R.id.layout_answer_detail)
    RelativeLayout layout_answer;
    @BindView(R.id.download_progress_bar)
    NumberProgressBar progressBar;
    @BindView(R.id.btn_collect)
    Button btn_collect;


    /**
     * Stored as a string because it is only used as a request parameter.
     */
    private String user_id;

    private String question_id;
    private String question;
    /**
     * Ends with a slash so that filename can be appended straight onto it to form a full path.
     */
    private String fileDir;
    /**
     * The server's raw answer string, used both as a media or document URL and as the displayed
     * text.
     */
    private String answer;
    /**
     * Last path segment of answer, or "text" when answer contains no slash.
     */
    private String filename;
    private OpenFileUtil openFileUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_recommender_question);
        // Must follow setContentView, since the views are looked up in the content view, and
        // initView uses two of them.
        ButterKnife.bind(this);
        // 传过来的一个问题的id
        question_id=getIntent().getStringExtra("question_id");
        // If the intent has no "question_id" extra, question_id is null and this logs "nullid".
        Log.i("RecommenderQA",question_id+"id");
        // With a storage root of /sdcard this yields /sdcard/com.a007.robot.icanhelp/docs/.
        fileDir= Environment.getExternalStorageDirectory().toString()
                +"/com.a007.robot.icanhelp/docs/";
        initView();
        // The request is asynchronous, so the page stays empty until the response arrives.
        getQuestion();

    }

    private void initView() {
        detailBack.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user",MODE_PRIVATE);
        sp.edit();
        // getInt falls back to 0, so with no stored id user_id becomes "0".
        user_id = String.valueOf(sp.getInt("id",0));

    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and are ignored.
        switch(v.getId())
        {
            case R.id.button_question_back:
                finish();
                break;
            case R.id.btn_collect:
                CollectQuestion();
                break;
        }
    }


    // 这个页面显示的为回答
    private void getQuestion(){
        //put参数
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id",question_id);
        String requestUrl=VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Index/getIdAnswer",params);
        // The constructor without a request body makes Volley send a GET to requestUrl.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    Log.i("RecommenderQA",jsonObject.toString());
                    // The response needs a "data" object with string "answer" and "question" keys;
                    // a missing key throws JSONException, displayAnswer is skipped and the page
                    // stays blank.
                    JSONObject data = jsonObject.getJSONObject("data");
                    answer=data.getString("answer");
                    question=data.getString("question");
                    // Volley delivers responses on the main thread, so displayAnswer can touch
                    // views directly.
                    displayAnswer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i("RecommenderQA",jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        SpeechApp.getRequestQueue().add(jsonObjectRequest);

    }

    //    答案的显示分为几种形式，
    public void displayAnswer() {
        question_show.setText(question);
        filename=getFilename(answer);
        // Each branch makes one answer view visible and hides the others.
        if(filename.contains("jpg")||filename.contains("png"))
        {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            textAnswerScrollView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            // 图片要加载
            VolleyUtil.init();
            VolleyUtil.getImage(answer,imageView);

        }
        else{
            if(filename.contains("mp4"))
            {
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                textAnswerScrollView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                // 视频要加载并且播放
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                // The full answer string is used as the video source.
                Uri uri = Uri.parse(answer);
                videoView.setMediaController(mediaController);
                videoView.setVideoURI(uri);
                ToastUtils.showShort(this,"视频缓冲中...");
                videoView.requestFocus();
                videoView.start();
            }
            else if(filename.contains("doc")|| filename.contains("pdf")||filename.contains("xls"))
            {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                textAnswerScrollView.setVisibility(View.GONE);
                // The bar is shown in both sub-cases, but only the download callbacks advance it.
                progressBar.setVisibility(View.VISIBLE);
                // A file already saved under the same name is reused without downloading again.
                if(fileIsExists(fileDir+filename))
                {
                    try {
                        openFileUtil = new OpenFileUtil(this, fileDir+filename);
                        openFileUtil.openFile();
                        // Closing after handing the file off means returning from the viewer does
                        // not land on an empty page.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShowRecommenderQuestionActivity.this, "无法打开文件", Toast.LENGTH_SHORT).show();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ee) {
                            ee.printStackTrace();
                        }
                        finish();
                    }
                }
                else {
                    // On success the file is opened at fileDir plus filename, the same path
                    // fileIsExists checks, so a later visit finds it there.
                    DownloadUtil.getInstance().download(answer, fileDir, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            openFileUtil = new OpenFileUtil(ShowRecommenderQuestionActivity.this, fileDir+filename);
                            openFileUtil.openFile();
                            finish();
                        }

                        @Override
                        public void onDownloading(int progress) {
                            // Progress is forwarded through mHandler, which was created on the
                            // main thread when the activity was constructed, so the bar is updated
                            // on that thread.
                            Message message = new Message();
                            // 1 is the only code handleMessage acts on.
                            message.what = 1;
                            message.obj = progress;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onDownloadFailed() {
                            ToastUtils.showShort(ShowRecommenderQuestionActivity.this, "下载失败");
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    });
                }
            }else{
                // 文字
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                textAnswerScrollView.setVisibility(View.VISIBLE);
                answerTextView.setText(answer);
            }
        }

    }
    public String getFilename(String file){
        for(int i=file.length()-1;i>=0;--i){

            if(file.charAt(i)=='/'){
                return file.substring(i+1,answer.length());
            }
        }
        return "text";
    }

    /**
     * Any exception while checking, for example a SecurityException, is reported as a missing
     * file.
     */
    public boolean fileIsExists(String strFile)
    {
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * The no-argument Handler is tied to the looper of the thread running field initialisation,
     * which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj holds a boxed Integer from onDownloading, so the cast unboxes it.
                    progressBar.setProgress((int) msg.obj);
                    break;
            }
        }
    };

    /**
     * Any successful response shows the success toast; the response body is not inspected.
     */
    private void CollectQuestion() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("object_id", String.valueOf(question_id));
        map.put("type", String.valueOf(0));
        // The request uses the stored user_id, which is "0" when no id was saved, and the type is
        // fixed at 0.
        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/addCollection", map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ToastUtils.showShort(ShowRecommenderQuestionActivity.this,"收藏成功");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        SpeechApp.getRequestQueue().add(jsonObjectRequest);
    }
}
