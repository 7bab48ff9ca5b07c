/*
 * Drives the top bar of the help-publishing screen: cancel closes the activity, and publish reads
 * every field from the Six_Down_Fragment with id down_fragment and sends it on a background
 * thread. That thread first posts the form as a url-encoded body, then sends a second request that
 * carries the same fields URL-encoded in its query string. An HTTP 200 from the first request
 * makes the thread send a message to the handler. On the main thread, the handler shows a toast,
 * resets the push tags according to MainActivity.job and finishes the activity. The worker thread
 * creates the shared tag set before the handler can use it.
 */
package com.a007.robot.icanhelp.fragment.helpFragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import com.a007.robot.icanhelp.SpeechApp;

public class Six_Top_Fragment extends Fragment {

    /**
     * The what value for the only message the handler acts on; any other value is ignored.
     */
    private final static int SHOW_RESPONSE = 0; //向服务器发送post请求的状态
    /**
     * Both timeouts are 8 * 1000 = 8000 ms. They apply to connecting and to socket reads for both
     * requests made by the client.
     */
    private static final int REQUEST_TIMEOUT = 8*1000; //超时的具体长度
    private static final int SO_TIMEOUT = 8*1000;
    protected Button cancelbutton;
    protected Button publishbutton;
    /**
     * Shared by two threads: the worker thread creates and fills it, and the handler clears and
     * refills it on the main thread.
     */
    Set<String> tag;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_RESPONSE:
                    // If the fragment is already detached, the toast, tag update and finish are
                    // all skipped.
                    if (getActivity() == null) return;
                    String response = (String) msg.obj;

                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    // Replaces the tag the worker set before sending with a single tag chosen by
                    // comparing MainActivity.job to a fixed string, then registers it with JPush.
                    tag.clear();

                    if(MainActivity.job.equals("学生")) {
                        tag.add("普通用户");
                    } else {
                        tag.add("大V用户");
                    }
                    JPushInterface.setTags(getActivity(), tag, null);

                    // Closing the host activity ends the publish screen once a post has succeeded.
                    getActivity().finish();
                    break;

            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_publish_top, container, false);
        //取消按钮操作
        cancelbutton=view.findViewById(R.id.cancel_button);
        cancelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //发表按钮操作
        publishbutton=view.findViewById(R.id.publish_button);
        publishbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is looked up at click time through the activity's fragment manager,
                // so the down fragment must be hosted in the same activity under id down_fragment.
                Six_Down_Fragment downFragment = (Six_Down_Fragment)getActivity().getFragmentManager().findFragmentById(R.id.down_fragment);
                postRequestWithHttpURLClient(downFragment);
            }
        });
        return view;
    }

    /**
     * 发送post请求至服务器
     * @param downFragment 下界面fragment
     */
    protected void postRequestWithHttpURLClient(final Six_Down_Fragment downFragment) {
        // Network I/O stays off the main thread, and UI work comes back only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Keys are the field names the server expects. Each value comes from a live
                    // getter call on the down fragment, and message_type is always "0".
                    List<NameValuePair> paramters = new ArrayList<>(); //存放post请求参数的列表，每一项必须为NameValuePair
                    // key, value:  user_name：用户姓名，user_id：用户id，faceImage：用户头像
                    //message_type：post中写死
                    paramters.add(new BasicNameValuePair("user_name", downFragment.Getuser_name()));
                    // Appending "" turns userID into its decimal string form.
                    paramters.add(new BasicNameValuePair("user_id", MainActivity.userID+""));
                    paramters.add(new BasicNameValuePair("faceImage", MainActivity.FaceImageName));
                    paramters.add(new BasicNameValuePair("message_title", downFragment.Gettitle()));
                    paramters.add(new BasicNameValuePair("message_text", downFragment.Getcontext()));
                    paramters.add(new BasicNameValuePair("taskType", downFragment.Getsp1(getActivity())));
                    paramters.add(new BasicNameValuePair("money", downFragment.Getmoney()));
                    paramters.add(new BasicNameValuePair("deadline", downFragment.Getdeadline()));
                    paramters.add(new BasicNameValuePair("ranges", downFragment.Getrange()));
                    paramters.add(new BasicNameValuePair("who", downFragment.Getsp2()));
                    paramters.add(new BasicNameValuePair("phoneNum", MainActivity.PhoneNum));
                    paramters.add(new BasicNameValuePair("message_type", "0"));

                    // A new set replaces any earlier one and is registered before the request is
                    // sent; on success the handler swaps its contents.
                    tag = new ArraySet<>();
                    tag.add("普通用户2");
                    JPushInterface.setTags(getActivity(), tag, null);

                    // Timeouts are set on the params before the client is built, so both requests
                    // use them.
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

                    HttpClient httpClient = new DefaultHttpClient(httpParams);          //创建httpClient实例

                    //等待检查帮助推送
                    String serverURL = SpeechApp.SERVER + "/admin.php/Hu/helpInsertCheck";
                    //服务通知
                    String serverURL_push = SpeechApp.SERVER + "/android_connect/help_push.php?" +
                            "notification="+ URLEncoder.encode("您收到一条推送，请查看","UTF-8")+
                            "&user_name="+ URLEncoder.encode(downFragment.Getuser_name(),"UTF-8") +
                            "&title="+URLEncoder.encode(downFragment.Gettitle(),"UTF-8") +
                            "&context="+URLEncoder.encode(downFragment.Getcontext(),"UTF-8") +
                            "&tasktype="+URLEncoder.encode(downFragment.Getsp1(getActivity()),"UTF-8") +
                            "&money="+URLEncoder.encode(downFragment.Getmoney(),"UTF-8")+
                            "&deadline="+URLEncoder.encode(downFragment.Getdeadline(),"UTF-8") +
                            "&ranges="+URLEncoder.encode(downFragment.Getrange(),"UTF-8") +
                            "&who="+URLEncoder.encode(downFragment.Getsp2(),"UTF-8");
                    // The first request carries the form as a UTF-8 url-encoded body. The second
                    // URL repeats the fields as query parameters, each passed through URLEncoder,
                    // so a space becomes + and non-ASCII text becomes %XX bytes.
                    HttpPost httpPost = new HttpPost(serverURL);                        //创建post请求
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramters, "utf-8"); //设置post参数

                    httpPost.setEntity(entity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);                     //执行post请求

                    // Only status 200 triggers the success message, and the toast text is fixed
                    // rather than taken from the response body.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String response = EntityUtils.toString(httpResponse.getEntity());
                        Message message = new Message();
                        message.what = SHOW_RESPONSE;
                        message.obj = "发布成功";
                        handler.sendMessage(message);
                    }

                    // This request is sent whatever status the first one returned, and its
                    // response is not examined.
                    HttpPost httpPost_push = new HttpPost(serverURL_push);                //创建post请求
                    httpClient.execute(httpPost_push);                               //执行post请求
                    // Releases the client's connections after both requests have run.
                    httpClient.getConnectionManager().shutdown();                    //释放连接

                } catch (IOException e) {
                    // An IOException, including a timeout, is printed, and any other exception is
                    // logged under tag Help_publish. Either way no message reaches the handler, so
                    // the screen stays open.
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.d("Help_publish","异常发生23333");
                }
            }
        }).start();

    }
}
