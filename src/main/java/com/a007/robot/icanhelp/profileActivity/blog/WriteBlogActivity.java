/*
 * Screen for writing a post and sending it for moderation. The fileType intent extra sets the
 * layout in onCreate and the checks in onClick. For photo or video the user picks a file with the
 * system picker, onActivityResult keeps its Uri, and sending uploads the bytes with OkHttp before
 * posting. For voice, a dictation dialog appends recognized text to the editor. SendBlog runs the
 * upload and a form POST to the moderation endpoint off the main thread, and the activity finishes
 * only when the server answers success.
 */
package com.a007.robot.icanhelp.profileActivity.blog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.JsonParser;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 写动态：fileType 为 photo / video 时先选文件并上传，text / voice 只发文字（voice 用语音听写）。
 * 发出的动态进入审核队列（message_type 1，type：2 图片，0 视频，1 文字）
 */
public class WriteBlogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "Liu";
    /**
     * Request code that onActivityResult matches to recognize the picker's result.
     */
    private static final int PICK_FILE = 1;
    /**
     * Upload bodies are sent as raw octet-stream whether they hold an image or a video.
     */
    private static final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("application/octet-stream");
    private String uploadUrl = SpeechApp.SERVER + "/Files/index.php/Home/Index/UploadFile";
    private String checkUrl = SpeechApp.SERVER + "/admin.php/Hu/helpInsertCheck";
    /**
     * User id from the launching intent, 0 when absent, and posted as user_id.
     */
    private int id;
    private String fileType;
    /**
     * Set only by a successful pick and null until then, which blocks sending for media types.
     */
    private Uri fileUri;
    private EditText blogText;
    private TextView fileName;
    private Button back, pickFile, voiceInput, sendBlog;
    /**
     * A new dialog is created on every tap of the voice button.
     */
    private RecognizerDialog mIatDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_write_blog);
        id = getIntent().getIntExtra("id", 0);
        fileType = getIntent().getStringExtra("fileType");

        back = findViewById(R.id.Back);
        blogText = findViewById(R.id.blog_text);
        fileName = findViewById(R.id.file_name);
        pickFile = findViewById(R.id.pick_file);
        voiceInput = findViewById(R.id.voice_input);
        sendBlog = findViewById(R.id.send_blog);
        back.setOnClickListener(this);
        pickFile.setOnClickListener(this);
        voiceInput.setOnClickListener(this);
        sendBlog.setOnClickListener(this);

        // Any fileType other than photo or video, including text, voice or a missing extra, hides
        // the picker button and the file-name label.
        if ("photo".equals(fileType)) {
            pickFile.setText("选择图片");
        } else if ("video".equals(fileType)) {
            pickFile.setText("选择视频");
        } else {
            pickFile.setVisibility(View.GONE);
            fileName.setVisibility(View.GONE);
        }
        // Voice input is offered only when fileType is voice.
        if (!"voice".equals(fileType)) {
            voiceInput.setVisibility(View.GONE);
        }
    }

    /**
     * This split decides both the send checks (media needs a picked file, others need non-blank
     * text) and whether SendBlog uploads a file first.
     */
    private boolean isMedia() {
        return "photo".equals(fileType) || "video".equals(fileType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Back:
                finish();
                break;
            case R.id.pick_file:
                Intent intent;
                if ("photo".equals(fileType)) {
                    // Photos use the gallery pick action; video uses a generic content request
                    // filtered by MIME type.
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                }
                startActivityForResult(intent, PICK_FILE);
                break;
            case R.id.voice_input:
                mIatDialog = new RecognizerDialog(this, new InitListener() {
                    @Override
                    public void onInit(int code) {
                        Log.d(TAG, "SpeechRecognizer init() code = " + code);
                    }
                });
                mIatDialog.setListener(new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        // Each result is appended, so text already typed stays and later segments
                        // extend it; isLast is not checked.
                        blogText.append(JsonParser.parseIatResult(results.getResultString()));
                    }

                    @Override
                    public void onError(SpeechError error) {
                        Toast.makeText(WriteBlogActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
                    }
                });
                mIatDialog.show();
                break;
            case R.id.send_blog:
                String text = blogText.getText().toString();
                // A media post may have empty text, but a text or voice post of only spaces is
                // refused: for example, three spaces trim to length 0.
                if (isMedia() && fileUri == null) {
                    Toast.makeText(this, "请选择要发布的文件", Toast.LENGTH_SHORT).show();
                } else if (!isMedia() && text.trim().length() == 0) {
                    Toast.makeText(this, "动态内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The button stays disabled until the task ends, so a second tap cannot send
                    // the post twice. onPostExecute enables it again only on failure.
                    sendBlog.setEnabled(false);
                    new SendBlog().execute(text);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, keeps any earlier selection.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            fileUri = data.getData();
            // The last path segment of a content Uri is shown, and for media-store Uris that
            // segment is an id rather than a file name.
            fileName.setText(fileUri.getLastPathSegment());
        }
    }

    /**
     * 上传选中的文件，返回它在服务器上的地址
     */
    private String upload(Uri uri) throws IOException {
        // The whole file is read into memory before the body is built, so a large video is held as
        // one byte array.
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        String name = uri.getLastPathSegment();
        // Without a dotted segment the name becomes the current time in milliseconds plus .jpg or
        // .mp4, for example 12345.mp4.
        if (name == null || !name.contains(".")) {
            name = System.currentTimeMillis() + ("photo".equals(fileType) ? ".jpg" : ".mp4");
        }
        RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("file", name, RequestBody.create(MEDIA_OBJECT_STREAM, out.toByteArray()))
                .build();
        Request request = new Request.Builder().url(uploadUrl).post(requestBody).build();
        Response response = new OkHttpClient().newCall(request).execute();
        // A non-2xx status returns null, which SendBlog treats as failure.
        if (!response.isSuccessful()) {
            return null;
        }
        // The trimmed reply text is taken as the file's server address and sent as the post's url
        // field.
        return response.body().string().trim();
    }

    //上传文件（图片、视频），再把动态交给审核
    class SendBlog extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                // Text and voice posts keep an empty url and type 1.
                String url = "";
                int type = 1;
                if (isMedia()) {
                    url = upload(fileUri);
                    if (url == null) {
                        return null;
                    }
                    // Photo maps to 2 and video to 0.
                    type = "photo".equals(fileType) ? 2 : 0;
                }
                List<NameValuePair> paramters = new ArrayList<>();
                // Author name, face image and phone number come from static fields on
                // MainActivity, which must be filled before this screen sends.
                paramters.add(new BasicNameValuePair("user_name", MainActivity.RealName));
                paramters.add(new BasicNameValuePair("user_id", "" + id));
                paramters.add(new BasicNameValuePair("faceImage", MainActivity.FaceImageName));
                paramters.add(new BasicNameValuePair("message_text", args[0]));
                paramters.add(new BasicNameValuePair("phoneNum", MainActivity.PhoneNum));
                paramters.add(new BasicNameValuePair("message_type", "1"));
                paramters.add(new BasicNameValuePair("type", "" + type));
                paramters.add(new BasicNameValuePair("url", url));
                HttpPost httpPost = new HttpPost(checkUrl);
                // The form is URL-encoded as UTF-8 so that non-ASCII text reaches the server
                // intact.
                httpPost.setEntity(new UrlEncodedFormEntity(paramters, "utf-8"));
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                // Only a trimmed body of exactly success counts as published; onPostExecute treats
                // any other body as failure.
                return EntityUtils.toString(httpResponse.getEntity()).trim();
            } catch (IOException e) {
                // An IOException from either request, including the upload, returns null and takes
                // the failure branch.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result from a failed upload or a network error also fails this check.
            if ("success".equals(result)) {
                Toast.makeText(WriteBlogActivity.this, "发布成功，等待审核", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                sendBlog.setEnabled(true);
                Toast.makeText(WriteBlogActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
