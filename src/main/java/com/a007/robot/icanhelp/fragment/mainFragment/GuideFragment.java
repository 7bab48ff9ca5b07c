/*
 * Runs a chat screen where the user types or dictates a question, shows it in a saved message
 * list, and sends it to a server that answers by opening a question-answer list or a staff page.
 * onCreateView builds the speech recognizer, dialog and synthesizer in initView, then initData
 * restores the saved chat and, when the history is empty, posts a welcome line and fetches one
 * recommended post. Every message goes through feedBackText, which appends to chatMessageList,
 * refreshes the adapter, scrolls to the end and writes the whole list back to preferences.
 * Dictation results flow from the recognizer callbacks into printResult, which rebuilds the input
 * box text, and the send button routes that text to getQuestionAnswer.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.a007.robot.icanhelp.FinanceConsult.Question.Question;
import com.a007.robot.icanhelp.FinanceConsult.Question.QuestionAnswerListActivity;
import com.a007.robot.icanhelp.FinanceConsult.Staff.Staff;
import com.a007.robot.icanhelp.FinanceConsult.Staff.StaffInfoActivity;
import com.a007.robot.icanhelp.FinanceConsult.Staff.StaffListActivity;
import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.DateUtil;
import com.a007.robot.icanhelp.Util.JsonParser;
import com.a007.robot.icanhelp.Util.SharedpreferencesUtil;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.profileActivity.blog.BlogRecommenderActivity;
import com.a007.robot.icanhelp.profileActivity.recommender.ShowRecommenderQuestionActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideFragment extends Fragment implements View.OnClickListener, ChatMessageAdapter.OnChatMessageItemClickListener {
    /**
     * Server URL of the user's face image, built in initData and stored on each message created
     * after that point.
     */
    private String faceimageUrl;

    private ImageView changVT;

    private Button mBtnSend;
    private ListView mListView;
    private ChatMessageAdapter mAdapter;
    private List<ChatMessage> chatMessageList;
    /**
     * Static so other classes can reach the input box; printResult writes dictated text into it
     * and send reads and clears it.
     */
    public static EditText mEditTextContent;

    public SpeechRecognizer mIat;
    /**
     * Dictation pieces keyed by each result's sn field. LinkedHashMap keeps arrival order so
     * joining the values reads in spoken order, and a repeated sn replaces its text in place.
     */
    public HashMap<String, String> mIatResults = new LinkedHashMap<>();
    public Toast mToast;
    /**
     * Settings store that setParam reads for language, endpoint timeouts and punctuation.
     */
    public static SharedPreferences mSharedPreferences;

    public RecognizerDialog mIatDialog;

    // 听写引擎类型
    public static String mEngineType = "cloud";

    public static SpeechSynthesizer mTts;

    private String TAG = "GuideFragment";

    private String sendMessage;

    private SharedpreferencesUtil spUtil;

    String realName = "我";

    /**
     * Read once when the fragment is constructed, so requests from this instance keep that id even
     * if MainActivity.userID changes later.
     */
    private int quser_Id = MainActivity.userID;

    /**
     * Static player that both click paths release and set to null before dictation or a query
     * starts.
     */
    public static MediaPlayer mediaPlayer;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports this page to the speech SDK's usage collector under TAG before the view is
        // built.
        FlowerCollector.onResume(getActivity());
        FlowerCollector.onPageStart(TAG);
        View view = inflater.inflate(R.layout.guide_activity, container, false);
        // initView must run first, because initData attaches the adapter to mListView and
        // feedBackText scrolls it.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        // 语音识别
        changVT = (ImageView) view.findViewById(R.id.changeVT);
        mBtnSend = (Button) view.findViewById(R.id.send);
        mEditTextContent = (EditText) view.findViewById(R.id.message);
        mListView = (ListView) view.findViewById(R.id.listview);

        sp = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        editor = sp.edit();

        changVT.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // One reusable Toast; showTip only swaps its text and shows it again.
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
        // 使用UI听写功能
        mIatDialog = new RecognizerDialog(getActivity(), mInitListener);
        mSharedPreferences = getActivity().getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);

        // 语音合成
        mTts = SpeechSynthesizer.createSynthesizer(getActivity(), mTtsInitListener);
        mSharedPreferences = getActivity().getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
    }

    private void initData() {
        // Chat history lives in the "chatList" preferences file under the key "chatList";
        // feedBackText rewrites it after every message.
        spUtil = new SharedpreferencesUtil(getActivity(), "chatList");

        chatMessageList = new ArrayList<>();

        // Saved messages are loaded before the adapter is attached, so the list opens on the
        // earlier conversation.
        chatMessageList.addAll(spUtil.getDataList("chatList"));

        mAdapter = new ChatMessageAdapter(getActivity(), chatMessageList);
        mAdapter.setOnChatMessageItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // 将ListView定位到最底部
        mListView.setSelection(mListView.getCount() - 1);

        // Only an empty history gets the welcome line and a recommendation request; a restored
        // chat is shown as it was left.
        if (chatMessageList.size() == 0) {
            feedBackText("电子科技大学计划财务处欢迎您！", ChatMessageAdapter.MsgType.MSG_COM, null, null);
            getRecommender();
        }

        faceimageUrl = SpeechApp.SERVER + "/user_image/" + MainActivity.FaceImageName;

    }

    /**
     * Community takes priority, so a message that carries both ids opens the blog view. A question
     * message first reports the click through updateIsRecommender, which runs in the background,
     * and then opens the question screen at once.
     */
    @Override
    public void OnChatMessageItemClick(ChatMessage chatMessage) {
        if (chatMessage.getCommunity() != null){
            Intent intent = new Intent(getActivity(), BlogRecommenderActivity.class);
            intent.putExtra("message_id", chatMessage.getCommunity());
            startActivity(intent);
        } else if (chatMessage.getQuestion() != null){
            updateIsRecommender(chatMessage.getQuestion());
            Intent intent = new Intent(getActivity(), ShowRecommenderQuestionActivity.class);
            intent.putExtra("question_id", chatMessage.getQuestion());
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View view) {
        // Chooses between the SDK's built-in dictation dialog and the bare recognizer driven by
        // mRecognizerListener; both paths end in printResult.
        boolean isShowDialog = true;// 使用UI听写功能
        switch (view.getId()) {
            case R.id.changeVT:// 开始听写
                // Frees any audio still playing before dictation starts.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mIat.startListening(null);
                mTts.startSpeaking(null, null);
                FlowerCollector.onEvent(getActivity(), "iat_recognize");
                mEditTextContent.setText(null);// 清空显示内容
                // Clearing the map starts a fresh utterance; without it printResult would put the
                // pieces of the previous one in front of the new text.
                mIatResults.clear();
                // 设置参数
                setParam();

                // setParam has already applied the current settings, so whichever path runs below
                // uses them for this session.
                if (isShowDialog) {
                    // 显示听写对话框
                    mIatDialog.setListener(mRecognizerDialogListener);
                    mIatDialog.show();
                    showTip(getString(R.string.text_begin));
                } else {
                    // 不显示听写对话框
                    int ret = mIat.startListening(mRecognizerListener);
                    // A non-success return means the session did not start, so the error code is
                    // shown instead of the begin prompt.
                    if (ret != ErrorCode.SUCCESS) {
                        showTip("听写失败,错误码：" + ret);
                    } else {
                        showTip(getString(R.string.text_begin));
                    }
                }
                break;

            case R.id.send: {
                // By the time send() returns, it has already added the user's message to the chat
                // and cleared the input box.
                sendMessage = send();

                if (mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // The other tab keeps its player and synthesizer in static fields too, so audio in
                // both tabs is released or stopped before the query goes out.
                if (EmotionFragment.mediaPlayer != null) {
                    EmotionFragment.mediaPlayer.release();
                    EmotionFragment.mediaPlayer = null;
                }

                // Empty input posts nothing and sends no request.
                if (sendMessage.length() > 0) {
                    mTts.startSpeaking(null, null);
                    EmotionFragment.mTts.startSpeaking(null, null);

                    getQuestionAnswer(sendMessage);

                    showTip("关闭语音监听");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the raw input text whether or not it is empty. Only non-empty text becomes an
     * outgoing message, so the caller checks the length again.
     */
    private String send() {
        String contString = mEditTextContent.getText().toString();
        if (contString.length() > 0) {

            feedBackText(contString, ChatMessageAdapter.MsgType.MSG_TO, null, null);

            mEditTextContent.setText("");// 清空输入栏
        }

        return contString;
    }

    /**
     * 存储即将显示的信息
     *
     * @param msg 内容
     * @param msgType 消息类型（主要区分发送方和发送方，0发送，1接收）
     */
    public void feedBackText(String msg, int msgType, String community, String question) {
        // msgType also picks the sender name: MSG_TO shows realName and any other type shows the
        // bot name. community and question are ids that make the entry clickable in
        // OnChatMessageItemClick; null for both leaves it plain.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDate(DateUtil.getDate());
        chatMessage.setName(msgType == ChatMessageAdapter.MsgType.MSG_TO ? realName : "成电财宝");
        chatMessage.setFaceImage(faceimageUrl);
        chatMessage.setMsgType(msgType);
        chatMessage.setMsgText(msg);
        chatMessage.setCommunity(community);
        chatMessage.setQuestion(question);
        // Append, refresh, scroll, then persist; the whole list is written back on each call, so
        // the saved copy matches what is displayed.
        chatMessageList.add(chatMessage);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mListView.getCount() - 1);

        spUtil.setDataList("chatList", chatMessageList);
    }


    /**
     * Shared by the recognizer and the dialog, which are both created with it, to report setup
     * failures.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    public void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Dialog results arrive in pieces, and each one is passed to printResult as it comes; isLast
     * is not checked.
     */
    public RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            showTip(error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            printResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Parses the recognized text, stores it under the result's sn, and rewrites the input box with
     * every stored piece joined in order. Example: pieces with sn 1 and 2 give text1 followed by
     * text2; a later result that repeats sn 2 replaces the second piece in place. If the JSON
     * fails to parse, sn stays null and the piece goes under the null key, which LinkedHashMap
     * accepts.
     */
    public void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        mEditTextContent.setText(resultBuffer.toString());
        // Puts the cursor after the last character so further typing appends to the dictated text.
        mEditTextContent.setSelection(mEditTextContent.length());
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // The default is mandarin. "en_us" switches the language to English, and any other stored
        // value is sent as the accent for Chinese.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频保存格式和路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Every session uses the same fixed wav path under external storage.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * Same check as mInitListener, applied to the synthesizer.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败,错误码：" + code);
            }

        }
    };

    /**
     * Sends the question as a GET request with user_id and content; the code in the reply picks
     * the next screen.
     */
    private void getQuestionAnswer(String content) {

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", String.valueOf(quser_Id));
        param.put("content", content);

        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Question/getQuestionAnswer", param);
        JsonObjectRequest request = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    // Added for every successful response before code is read, so it appears even
                    // when parsing fails later or the code is neither 1 nor 2.
                    feedBackText("财宝正在为您寻找答案", ChatMessageAdapter.MsgType.MSG_COM, null, null);

                    int code = jsonObject.getInt("code");

                    Gson gson = new Gson();

                    // Any code other than 1 or 2 leaves only the status line above in the chat.
                    switch (code) {
                        // 跳转到推荐问题和回答列表
                        case 1:
                            // msg holds the id of the stored question; the list activity receives
                            // it together with the matching questions and is_feedback set to 1.
                            String ask_id = jsonObject.getString("msg");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            List<Question> questions = gson.fromJson(jsonArray.toString(), new TypeToken<List<Question>>() {
                            }.getType());

                            Log.i("ChatDebug", questions.toString());

                            Intent intent = new Intent(getActivity(), QuestionAnswerListActivity.class);
                            // The cast holds because Gson builds an ArrayList for a List type, and
                            // ArrayList is Serializable.
                            intent.putExtra("questionList", (Serializable) questions);
                            intent.putExtra("ask_id", ask_id);
                            intent.putExtra("is_feedback", 1);
                            startActivity(intent);

                            break;

                        // 跳转到推荐用户列表或用户详情
                        case 2:
                            JSONArray staffList = jsonObject.getJSONArray("data");
                            List<Staff> staffs = gson.fromJson(staffList.toString(), new TypeToken<List<Staff>>() {
                            }.getType());

                            // Exactly one match opens that staff member's page directly; zero or
                            // several matches go to the list screen.
                            if (staffs.size() == 1) {
                                Staff staff = staffs.get(0);
                                Intent staffIntent = new Intent(getActivity(), StaffInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("staff", staff);
                                staffIntent.putExtras(bundle);
                                startActivity(staffIntent);
                            } else {
                                Intent staffListIntent = new Intent(getActivity(), StaffListActivity.class);
                                staffListIntent.putExtra("staffs", (Serializable) staffs);
                                startActivity(staffListIntent);
                            }

                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server failures add an apology message to the chat, so the user still
                // gets a reply.
                feedBackText("您的问题宝宝不能回答", ChatMessageAdapter.MsgType.MSG_COM, null, null);
            }

        });

        // Queued on the app-wide Volley queue. Volley delivers the callbacks on the main thread,
        // so feedBackText can update the views.
        SpeechApp.getRequestQueue().add(request);
    }


    /**
     * Fetches recommendations for the user. Only status "1" adds anything to the chat; "0" and
     * other values are ignored.
     */
    private void getRecommender() {

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", String.valueOf(quser_Id));

        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Recommender/getRecommenderNew",param);

        JsonObjectRequest request = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                try {
                    // 后台返回成功，数据保存在JSON串中
                    String success = json.getString("status");

                    switch (success) {
                        case "0":
                            break;

                        case "1":
                            // 获取JSON串
                            JSONArray jsonData = json.getJSONArray("data");
                            // Reads only the first recommended item. An empty data array throws
                            // JSONException, which is caught and leaves the chat unchanged.
                            for (int i = 0; i < 1; i++) {
                                // 获取JSON串中每个对象
                                JSONObject data = jsonData.getJSONObject(i);
                                String message_text = data.getString("message_text");
                                String message_id = data.getString("message_id");
                                // message_id goes in the community slot, so tapping this entry
                                // opens BlogRecommenderActivity.
                                feedBackText(message_text, ChatMessageAdapter.MsgType.MSG_COM_COM, message_id, null);
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // A failed fetch is dropped, and the welcome line stays as the only message.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        });

        SpeechApp.getRequestQueue().add(request);
    }


    /**
     * Tells the server that this user opened a recommended question. The reply is only logged and
     * errors are ignored.
     */
    private void updateIsRecommender(String question){
        HashMap<String, String> param = new HashMap<>();
        param.put("question_id", question);
        param.put("user_id", String.valueOf(quser_Id));

        String requestUrl = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Recommender/updateIsRecommender",param);

        JsonObjectRequest request = new JsonObjectRequest(requestUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("ChatDebug", jsonObject.toString());
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

        });

        SpeechApp.getRequestQueue().add(request);
    }

}
