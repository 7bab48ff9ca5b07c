/*
 * Shows one answered question and picks how to present the answer from the last path segment of
 * its answer string. onCreate reads the Question from the intent, fixes the external documents
 * folder, wires the buttons and reads the stored user id. displayAnswer then shows one of four
 * things: an image loaded through Volley, a streamed video, a document opened through OpenFileUtil
 * after an optional download, or plain text. Download progress travels from the download callback
 * to the progress bar through mHandler. The collect button sends the question id and user id to
 * the server as a GET request.
 */
package com.a007.robot.icanhelp.FinanceConsult.Question;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

import org.json.JSONObject;

public class QuestionAnswerDetailActivity extends Activity implements View.OnClickListener {

    private String question;
    private String answer;
    private Question tempQuestion;
    /**
     * Last path segment of answer, or "text" when it has no slash; set by displayAnswer and reused
     * by the download callback to build the local path.
     */
    private String filename;
    private String fileDir;
    private OpenFileUtil openFileUtil;
    /**
     * Stored user id as a string, sent with every collect request.
     */
    private String user_id;

    @BindView(R.id.button_question_back)
    Button detailBack;
    @BindView(R.id.btn_collect)
    Button btn_collect;
    @BindView(R.id.textview_question_head)
    TextView question_show;
    @BindView(R.id.dragimageview_answer)
    DragImageView imageView;
    @BindView(R.id.videoview_answer)
    VideoView videoView;
    @BindView(R.id.pinchzoomtextview_answer)
    PinchZoomTextView answerTextView;
    @BindView(R.id.scrollview_answer)
    ScrollView textAnswerScrollView;
    @BindView(R.id.download_progress_bar)
    NumberProgressBar progressBar;
    @BindView(R.id.layout_answer_detail)
    RelativeLayout layout_answer;
    /**
     * The Handler is built along with the activity, so it handles messages on that thread; message
     * code 1 carries the download percentage as a boxed Integer in obj, and other codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress((int) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_recommender_question);
        ButterKnife.bind(this);
        //获取答案
        tempQuestion = (Question) getIntent().getSerializableExtra("question");
        question = tempQuestion.getQuestion();
        answer = tempQuestion.getAnswer();
        //对文档类型数据存储目录初始化
        fileDir = Environment.getExternalStorageDirectory().toString() + "/com.a007.robot.icanhelp/docs/";
        initView();
        displayAnswer();
    }

    private void initView() {
        //返回按钮
        detailBack.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit();
        // Falls back to 0 when no id was stored, so the collect request then sends user_id "0".
        user_id = String.valueOf(sp.getInt("id", 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_question_back:
                finish();
                break;
            case R.id.btn_collect:
                CollectQuestion();
                break;
        }
    }

    /**
     * Each branch makes one of the image, video, progress bar or text area visible and hides the
     * other three. The branch is chosen by substring, not exact extension: "a.docx" contains "doc"
     * and takes the document branch. An answer with no slash yields "text", which matches no test
     * and falls through to plain text.
     */
    public void displayAnswer() {
        question_show.setText(question);
        filename = getFilename(answer);
        if (filename.contains("jpg") || filename.contains("png")) {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            textAnswerScrollView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            //Volley获得图片
            VolleyUtil.init();
            VolleyUtil.getImage(answer, imageView);
        } else if (filename.contains("mp4")) {
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            textAnswerScrollView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            //创建MediaController对象
            MediaController mediaController = new MediaController(this);
            // Anchoring places the playback controls over the video view.
            mediaController.setAnchorView(videoView);
            //通过Uri指定要播放的视频文件，并将它赋给VideoView对象
            Uri uri = Uri.parse(answer);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(uri);
            ToastUtils.showShort(this, "视频缓冲中...");
            videoView.requestFocus();
            // Playback is started at once, while the stream is still buffering, which is why the
            // toast above is shown.
            videoView.start();
        } else if (filename.contains("doc") || filename.contains("pdf") || filename.contains("xls")) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            textAnswerScrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // A file already in fileDir is opened without downloading, and this screen closes as
            // soon as openFile returns.
            if (fileIsExists(fileDir + filename)) {
                try {
                    openFileUtil = new OpenFileUtil(QuestionAnswerDetailActivity.this, fileDir + filename);
                    openFileUtil.openFile();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(QuestionAnswerDetailActivity.this, "无法打开文件", Toast.LENGTH_SHORT).show();
                    //两秒后关闭，不阻塞主线程
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            } else {
                // Saves into fileDir; the success callback ignores its path argument and rebuilds
                // the location from fileDir and filename.
                DownloadUtil.getInstance().download(answer, fileDir, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String path) {
                        //下载完成进行相关逻辑操作
                        openFileUtil = new OpenFileUtil(QuestionAnswerDetailActivity.this, fileDir + filename);
                        openFileUtil.openFile();
                        finish();
                    }

                    @Override
                    public void onDownloading(int progress) {
                        //下载进度
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = progress;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloadFailed() {
                        //下载异常进行相关提示操作
                        ToastUtils.showShort(QuestionAnswerDetailActivity.this, "下载失败");
                        try {
                            // Blocks the calling thread for two seconds so the failure toast can
                            // be seen before the screen closes.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        } else {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            textAnswerScrollView.setVisibility(View.VISIBLE);
            answerTextView.setText(answer);
        }
    }

    /**
     * Scans backwards for the last '/' and returns everything after it, e.g. "docs/a.pdf" gives
     * "a.pdf". A string ending in '/' gives an empty name, and one with no '/' gives "text". The
     * end index is read from the answer field; displayAnswer passes answer itself.
     */
    public String getFilename(String file) {
        String result = "text";
        for (int i = file.length() - 1; i >= 0; i--) {
            if (file.charAt(i) == '/') {
                result = file.substring(i + 1, answer.length());
                break;
            }
        }
        return result;
    }

    /**
     * Returns true only when the path exists; any exception thrown while checking is treated as
     * absent.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Adds this question to the user's collection with type 0; any JSON reply counts as success
     * and shows the toast.
     */
    private void CollectQuestion() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("object_id",String.valueOf(tempQuestion.getQuestion_id()));
        map.put("type",String.valueOf(0));
        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/addCollection", map);
        // The constructor that takes only a URL and listeners sends a GET with no body.
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ToastUtils.showShort(QuestionAnswerDetailActivity.this, "收藏成功");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        SpeechApp.getRequestQueue().add(request);
    }
}
