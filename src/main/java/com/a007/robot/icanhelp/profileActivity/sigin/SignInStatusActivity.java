/*
 * Shows the signed-in user's current work status and lets them change it. On creation it reads the
 * user id from the "user" preferences and fetches today's status from the server with an
 * AsyncTask. The server answers with a 1-based index into signinSource, or with "noSignStatus".
 * Tapping the image opens a single-choice dialog. The chosen index is kept in type and uploaded as
 * index+1 on a plain worker thread. That thread reports back through myHandler, which updates the
 * label or shows a toast on the UI thread.
 */
package com.a007.robot.icanhelp.profileActivity.sigin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a007.robot.icanhelp.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import com.a007.robot.icanhelp.SpeechApp;

public class SignInStatusActivity extends Activity implements View.OnClickListener {
    /**
     * Tappable image that opens the status picker.
     */
    private ImageView dakaView;

    /**
     * Preferences holding the logged-in user's id.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private TextView signinText;

    /**
     * Status labels; array index 0–4 corresponds to server status 1–5 in both the upload and the
     * fetch.
     */
    public static final String[] signinSource = {"清水河在岗", "沙河在岗", "会议中", "出差", "休假"};

    /**
     * Base query URL; uploadSignIn appends the user_id and user_status parameters.
     */
    private String signinPath = SpeechApp.SERVER + "/admin.php/Index/signIn?";

    private Gson gson = new Gson();
    /**
     * Index of the most recently picked label, written on the UI thread and read by the upload
     * thread.
     */
    int type = 0;
    int id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_in_status);
        sp = getSharedPreferences("user", MODE_APPEND);
        // Falls back to 0 when no id is stored.
        id = sp.getInt("id", 0);
        dakaView = (ImageView) findViewById(R.id.dakaView);
        signinText = (TextView) findViewById(R.id.signin);
        dakaView.setOnClickListener(this);
        // Placeholder that stays if the fetch fails, returns nothing usable or reports
        // noSignStatus.
        signinText.setText("今日未更新");
        // Started after the views are bound because onPostExecute writes into signinText.
        new getFriendSignStatus().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dakaView:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("状态");

                // There is no confirm button: tapping any item, even the pre-checked first one,
                // uploads at once.
                builder.setSingleChoiceItems(signinSource, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        type = i;
                        dialogInterface.dismiss();
                        // Network I/O runs off the UI thread, so the result is passed back through
                        // myHandler, since views may only be touched on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Converts the 0-based choice to the server's 1-based status, e.g.
                                // picking the third label (i=2) sends user_status=3.
                                boolean isModifySignIn = uploadSignIn(id, type + 1);
                                if (isModifySignIn) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = type;
                                    myHandler.sendMessage(msg);
                                } else {
                                    myHandler.sendEmptyMessage(2);
                                }
                            }
                        }).start();
                    }
                });
                builder.create().show();
                break;
        }
    }

    /**
     * Created on the UI thread, so it runs there; what=1 carries the chosen index in obj, and
     * what=2 signals a failed upload.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    signinText.setText(signinSource[Integer.parseInt(String.valueOf(msg.obj))]);
                    break;
                case 2:
                    Toast.makeText(SignInStatusActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Blocking call; returns true only for HTTP 200 with a body exactly equal to "success". Any
     * other status, body or I/O error yields false.
     */
    public Boolean uploadSignIn(int user_id, int user_status) {
        // Both values are ints, so no escaping is needed; e.g. id 7 with status 3 gives
        // "...signIn?user_id=7&user_status=3".
        String requestPath = signinPath + "user_id=" + user_id + "&user_status=" + user_status;

        StringBuffer sb = new StringBuffer();
        HttpURLConnection connection = null;
        try {
            URL url = new URL(requestPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while (null != (line = br.readLine())) {
                    // readLine drops line breaks, so a body of "success" followed by a newline
                    // still matches.
                    sb.append(line);
                }
                br.close();
                if (sb.length() != 0) {
                    if ("success".equals(sb.toString())) {
                        return true;
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //断开连接，也关闭读到一半的输入流
            if (connection != null) connection.disconnect();
        }
        return false;
    }

    /**
     * Fetches the stored status for the current id and returns the raw body, or null on any
     * failure or non-200 reply; the execute arguments are ignored.
     */
    public class getFriendSignStatus extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = SpeechApp.SERVER + "/admin.php/Index/getFriendSignStatus?" + "user_id=" + id;
            String result = null;
            // 定义HttpClient
            DefaultHttpClient client = null;
            try {
                client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);//用get方式请求
                HttpResponse response = client.execute(get);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity mEntity = response.getEntity();
                    if (mEntity != null) {
                        result = EntityUtils.toString(mEntity);
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // any other failure leaves the result as null
            } finally {
                // Releases the connection manager created for this single request.
                if (client != null) client.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (s != null && s.length() != 0 ) {
                    if (!s.equals("noSignStatus")) {
                        // Converts the 1-based server value, e.g. "2" becomes index 1. A
                        // non-numeric or out-of-range body throws and is swallowed below, leaving
                        // the placeholder text.
                        signinText.setText(signinSource[Integer.parseInt(s) - 1]);
                    }
                }
            } catch (Exception e) {
            }
            super.onPostExecute(s);
        }
    }

}
