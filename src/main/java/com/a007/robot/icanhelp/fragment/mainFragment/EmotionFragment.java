/*
 * Runs the robot's face screen: an animated face, a microphone for voice questions, and touch
 * gestures that each get a spoken reply. A background thread cycles the resting expression by time
 * of day and asks the main-thread handler to show it. Speech is recognised through the iFlytek
 * dialog, then printResult joins the partial texts and startModule chooses a greeting, weather
 * report, joke or server reply, and DoSpeak hands the text to the synthesizer. The volatile isFree
 * flag is shared between all of this and the timer thread: replies set it false, and speech
 * completion, clip completion or recognition errors set it true again.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.JsonParser;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.Util.WeatherUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 描述：Emotion片段
 */

public class EmotionFragment extends Fragment implements View.OnClickListener, MainActivity.MyOnTouchListener{

    //表情gif
    public GifImageView gifWelcome;
    //麦克风
    ImageButton microphone;

    //听写结果，按sn保存识别出的文字
    public HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    //语音识别对话框
    public RecognizerDialog mIatDialog;
    //声明一个Iat对象——语音识别对象
    public SpeechRecognizer mIat;
    //mainEmotion的表情
    private Integer mainEmotionNow = R.drawable.aojiao;
    private int i = 0;
    //存录音转为String后的文字
    private String message = "";
    //错误次数
    private int wrong = 0;
    //天气接口返回的结果
    private String strResult = null;
    //Handler在主线程更新表情图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The only message sent is what 1, posted by the timer thread after it changes
            // mainEmotionNow. The view is touched here because this handler runs on the looper of
            // the thread that built the fragment, not on the timer thread.
            switch (msg.what) {
                case 1:
                    gifWelcome.setImageResource(mainEmotionNow);
                    break;
            }
        }
    };

    /**
     * The order here matters: controls are found first, then the touch listener is registered,
     * then the screen size in pixels is stored for onTouchEvent's region tests, and last the
     * expression thread is started. Each call creates a new thread, and onDestroyView interrupts
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout parameters from the XML are
        // not applied against the container.
        View view = inflater.inflate(R.layout.emotion_layout,null);

        //加载控件
        initview(view);

        //给MainActivity的onTouchEvent添加监听器
        ((MainActivity) getActivity()).registerMyOnTouchListener(this);

        //把屏幕高度和宽度记录下来
        screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The stored width and height are whole-screen pixels, and the tap regions in onTouchEvent
        // are fractions of them.
        screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;

        //线程定时更换mainEmotionNow
        timer = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until the view is destroyed (onDestroyView interrupts it, which ends the next
                // sleep) and cycles three expressions, each held at least 30 seconds: aojiao, kaixin,
                // kaixin2 by day, and kunjuan, jiee, zhuangyun otherwise. While isFree is false it
                // spins without sleeping until a reply ends.
                while (true) {
                    //没有未处理的语音回复
                    if (isFree){
                        //获取当前小时
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        //白天
                        if((hour >= 7 && hour < 12) || (hour >= 13 && hour <= 22)) {

                            // The day set covers hours 7–11 and 13–22. For example, hour 12 fails
                            // both tests and gets the night set, hour 22 gets the day set, and
                            // hour 23 gets the night set.
                            mainEmotionNow = R.drawable.aojiao;
                            // Only the resource id changes on this thread. The image itself is set
                            // by the handler on the main thread.
                            handler.sendEmptyMessage(1);
                            //要加上这个，不然太快
                            try {
                                // An interrupt from onDestroyView makes sleep throw, and the
                                // thread then returns. If the flag was set while the thread was
                                // spinning below, the next sleep throws at once.
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                //视图已销毁，停止
                                return;
                            }
                            // The thread waits here until the current reply finishes, so a new
                            // resting face never replaces a reply's face mid-sentence. The
                            // volatile flag makes the main thread's write visible here.
                            while (isFree != true){

                            }

                            mainEmotionNow = R.drawable.kaixin;
                            handler.sendEmptyMessage(1);
                            //要加上这个，不然太快
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                //视图已销毁，停止
                                return;
                            }
                            while (isFree!=true){

                            }

                            mainEmotionNow = R.drawable.kaixin2;
                            handler.sendEmptyMessage(1);
                            //要加上这个，不然太快
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                //视图已销毁，停止
                                return;
                            }
                            while (isFree !=true){

                            }

                        }else {

                            // The night set uses the same 30-second pacing and the same waits as
                            // the day set.
                            mainEmotionNow = R.drawable.kunjuan;
                            handler.sendEmptyMessage(1);

                            //要加上这个，不然太快
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                //视图已销毁，停止
                                return;
                            }

                            while (isFree!=true){

                            }

                            mainEmotionNow = R.drawable.jiee;
                            handler.sendEmptyMessage(1);
                            //要加上这个，不然太快
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                //视图已销毁，停止
                                return;
                            }

                            while (isFree!=true){

                            }

                            mainEmotionNow = R.drawable.zhuangyun;
                            handler.sendEmptyMessage(1);
                            //要加上这个，不然太快
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                //视图已销毁，停止
                                return;
                            }

                            while (isFree !=true){

                            }

                        }
                    }





                }
            }
        });
        // The thread is not a daemon and only stops through the interrupt sent in onDestroyView.
        timer.start();
        return view;
    }

    /**
     * The listener is removed while getActivity still returns the host, before super.onDestroyView
     * runs.
     */
    @Override
    public void onDestroyView() {
        //停止定时线程，移除MainActivity的onTouchEvent监听器；onCreateView会重新开启
        timer.interrupt();
        ((MainActivity) getActivity()).unregisterMyOnTouchListener(this);
        super.onDestroyView();
    }

    /*
 * 加载控件
 */
    private void initview(View view){
        //表情
        gifWelcome = (GifImageView)view.findViewById(R.id.gif_welcome);
        //麦克风
        microphone = (ImageButton)view.findViewById(R.id.microphone);

        //实例化听写控件
        mIatDialog = new RecognizerDialog(getActivity(), mInitListener);

        // Clicks go to onClick, which switches on the view id. initview also builds the static
        // shared synthesizer and assigns GuideFragment's preferences, and setTtsParam reads those
        // preferences before every utterance.
        microphone.setOnClickListener(this);

        // 初始化合成对象
        mTts = SpeechSynthesizer.createSynthesizer(getActivity(), mTtsInitListener);

        // 使用SharedPreferences存储的语音合成参数配置
        GuideFragment.mSharedPreferences = getActivity().getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
    }

    /**
     * 描述：相当于点击事件，当被点击时调用
     */
    @Override
    public void onClick(View v) {
        // Both cases first set isFree false so the timer thread stops changing the face, then call
        // initData so the new reply does not overlap audio still playing.
        switch (v.getId()) {
            //点击表情
            case R.id.gif_welcome:
                isFree = false;
                initData();
                //获取当前小时
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // This window differs from the timer's day window. Hours 6–12 and 15–22 get the
                // shy clip, so hour 13 or 14 takes the else branch and says the robot is sleepy.
                if ((hour >=6 && hour <= 12) || (hour >= 15 && hour <= 22)) {
                    gifWelcome.setImageResource(R.drawable.haixiu);
                    // MediaPlayer.create returns a player that is already prepared, so start can
                    // follow at once. It is stored in the static field so other code can stop it.
                    mediaPlayer = MediaPlayer.create(getActivity(), R.raw.shy);
                    mediaPlayer.start();
                    // When the clip ends, this listener frees the face and restores the current
                    // resting expression.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            isFree = true;
                            gifWelcome.setImageResource(mainEmotionNow);
                        }
                    });
                } else {
                    gifWelcome.setImageResource(R.drawable.weiqu);
                    // The sleepy line goes through DoSpeak, and the synthesizer's onCompleted
                    // later sets isFree back to true.
                    DoSpeak("财宝好困的，就不要打扰人家了，好吗？");
                }
                break;
            //点击麦克风
            case R.id.microphone:
                isFree = false;
                gifWelcome.setImageResource(R.drawable.qidai);
                initData();
                // Clearing the map makes a new recording start from empty text instead of adding
                // to the last one.
                mIatResults.clear();
                //设置监听器
                mIatDialog.setListener(mRecognizerDialogListener);
                //显示语音识别对话框
                mIatDialog.show();
                break;
        }
    }

    //初始化数据
    private void initData() {
        // Both this fragment's player and GuideFragment's static player are released and set to
        // null, so later null checks skip them.
        if (mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (GuideFragment.mediaPlayer!=null){
            GuideFragment.mediaPlayer.release();
            GuideFragment.mediaPlayer = null;
        }
        // 停止合成
        mTts.startSpeaking(null, null);
        // The guide screen's synthesizer is stopped too, so its speech cannot overlap the reply
        // that follows.
        GuideFragment.mTts.startSpeaking(null, null);
    }
    /**
     * 描述：识别对话框返回结果
     */
    public void printResult(RecognizerResult results) {
        //定义一个String——text存放解析出来的文字
        String text = JsonParser.parseIatResult(results.getResultString());
        //定义一个String——sn存放结果的序号
        String sn = null;
        // 读取json结果中的sn字段
        try {
            // Each result is JSON carrying an sn field. If parsing fails, sn stays null and the
            // text is stored under the null key, which a HashMap allows.
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //将得到的结果放入HashMap中
        mIatResults.put(sn, text);

        //这东西相当于一个存储，能自动改变大小
        StringBuffer resultBuffer = new StringBuffer();
        //按顺序把HashMap中所有识别出的文字拼接起来
        for (String key : mIatResults.keySet()) {
            // A LinkedHashMap iterates in insertion order, so the texts join in arrival order. A
            // repeated sn replaces its text but keeps its first position.
            resultBuffer.append(mIatResults.get(key));
        }

        //上面存储变成String，存放到message
        message = resultBuffer.toString();

        // Every non-empty call passes the whole accumulated text to startModule, not only the
        // newest piece.
        if (message.length()>0){
            startModule(message);
        }


    }

    /**
     * 描述：各个功能（如陪聊或者讲笑话）在这里开启
     */
    private void startModule(String key){
        //这里处理如果听到"我是"或"我叫"做出回应
        if (key.contains("我叫") || key.contains("我是")) {

            gifWelcome.setImageResource(R.drawable.qiubao);
            // The name is everything after the first "我叫", or after "我是" when "我叫" is absent. For
            // "我叫机器人", indexOf gives 0, substring(2) gives "机器人", and the reply is "机器人你好，很高兴认识你".
            // The checks run in order, so "我是想知道天气" is treated as a greeting, not a weather
            // request.
            String username = key.substring((key.indexOf("我叫")>-1)?(key.indexOf("我叫")+2):(key.indexOf("我是")+2));
            DoSpeak(username+"你好，很高兴认识你");

            //当说"天气"的时候播报天气
        }else if(key.contains("天气")){

            //调用线程去获取当前天气
            new GetWeather().execute();

            //当说"笑话"的时候播报一个笑话
        }else if(key.contains("笑话")){
            //随机推荐笑话
            jokeTask();

            //匹配对话
        }else {
            // Text that matches no keyword is sent to the server for a conversational answer.
            getConversation(key);
        }

    }
    //获取对话
    private void getConversation(String content){
        // The recognised text becomes the content query parameter of a GET URL. Code 1 speaks the
        // returned data, and code 0 counts as a miss in cannotResponse.
        HashMap<String, String> param = new HashMap<>();
        param.put("content", content);
        String requestUrl = VolleyUtil.formatGetUrl(
                SpeechApp.SERVER + "/web_connect/index.php/Home/Question/getDailyConversation",
                param);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try{
                            Log.i("EmotionFragment", jsonObject.toString());
                            int success = jsonObject.getInt("code");
                            switch (success){
                                case 1:
                                    //获取data中的文字内容
                                    String answer = jsonObject.getString("data");
                                    //DoSpeak做出回应
                                    DoSpeak(answer);
                                    break;
                                case 0:
                                    cannotResponse();
                                    break;
                            }

                        } catch (JSONException e) {
                            //系统出问题时候的回应
                            gifWelcome.setImageResource(R.drawable.ganga);
                            DoSpeak("网络貌似出了点问题，检查一下网络再来找我吧");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //网络出问题时候的回应
                        gifWelcome.setImageResource(R.drawable.ganga);
                        DoSpeak("网络貌似出了点问题，检查一下网络再来找我吧");
                    }
                });

        // Volley delivers both listeners on the main thread, so they may touch gifWelcome
        // directly.
        SpeechApp.getRequestQueue().add(jsonObjRequest);
    }

    /**
     * 快速连续戳几下怎么处理
     */

    //保存屏幕的宽和高
    private int screenWidth;
    /**
     * These are set once in onCreateView and are not updated later.
     */
    private int screenHeight;
    //保存上次点击的位置
    private int x;
    /**
     * This is the ACTION_DOWN position, truncated to int. The region tests use it, not the
     * position where the finger lifted.
     */
    private int y;

    // 各区域连续点击和滑动的次数
    private int eyeTapCount = 0;
    /**
     * Each gesture increments its own counter and sets the others to zero, so a counter holds how
     * many times that same gesture happened in a row.
     */
    private int mouthTapCount = 0;
    private int stripTapCount = 0;
    private int swipeDownCount = 0;
    private int swipeUpCount = 0;

    /**
     * MainActivity forwards its touch events here. They are handled only while the main page and
     * the emotion view are both current, and the method returns false in every case.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //只有在主页面才允许摸Fragment
        if (MainActivity.mainFragmentCheck && MainFragment.emotionCheck){
            switch (event.getAction()){
                //手指按下时候处理，记录其位置
                case MotionEvent.ACTION_DOWN:
                    //记录坐标
                    x = (int) event.getX();
                    y = (int) event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    //某一刻的坐标
                    double x_Now = event.getX();
                    double y_Now = event.getY();
                    //和上次记录的位置相比较得到偏移量
                    double offsetX = x_Now-x;
                    // Screen y grows downward, so a positive offsetY means the finger moved down.
                    double offsetY = y_Now-y;
                    //如果很小，认为是点击
                    if (Math.abs(offsetX)<5 && Math.abs(offsetY)<5){

                        //大致区域为宽：2/3 高：1/5的矩形是眼睛
                        if (x>screenWidth/6 && x<5*screenWidth/6 && y>2*screenHeight/5 && y<3*screenHeight/5){

                            // On a 1080×1920 screen the eye region is x 181–899 and y 769–1151,
                            // checked before the other regions.
                            eyeTapCount++;
                            mouthTapCount = 0;
                            stripTapCount = 0;
                            swipeDownCount = 0;
                            swipeUpCount = 0;

                            isFree = false;

                            //被戳的图片,暂时替代表情
                            gifWelcome.setImageResource(R.drawable.zhuangyun);

                            //被戳到之后说话
                            //第一次
                            if (eyeTapCount == 1){
                                //语音合成
                                DoSpeak("不要戳人家的眼睛骂~");
                                //第二次
                            }else if(eyeTapCount == 2){
                                // Name-dependent lines read the static RealName from MainActivity
                                // when they run.
                                DoSpeak(MainActivity.RealName+"再戳财宝可要生气了哦");
                                //第三次
                            }else {
                                DoSpeak("你好讨厌呀，不要再摸我了");
                            }

                            //大致区域为宽：1/5 高：1/10的矩形是嘴
                        }else if (x>(2*screenWidth/5) && x<(3*screenWidth/5) && y>(3*screenHeight/5) && y<(7*screenHeight/10)){
                            eyeTapCount = 0;
                            mouthTapCount ++;
                            stripTapCount = 0;
                            swipeDownCount = 0;
                            swipeUpCount = 0;

                            isFree = false;

                            //被戳的图片,暂时替代表情
                            gifWelcome.setImageResource(R.drawable.qidai);

                            if (mouthTapCount == 1){
                                DoSpeak("不要这样啦，财宝会害羞的");
                            }else if(mouthTapCount == 2){
                                DoSpeak("不要再摸财宝的嘴啦，主人想干嘛呀，嘿嘿嘿");
                            }else {
                                // The line uses only the first character of RealName after "小".
                                DoSpeak("小"+MainActivity.RealName.charAt(0)+",你妈喊你回家吃饭");
                            }
                            //宽4/5、位于眼睛上方和嘴下方的两条区域
                        }else if ((x>screenWidth/10 && x<(9*screenWidth/10)) &&
                                ((y<(2*screenHeight/5) && y>screenHeight/10) ||
                                        (y>(7*screenHeight/10) && y<(4*screenHeight/5)))){
                            // On a 1080×1920 screen the strips are x 109–971, with y 193–767 above
                            // the eyes or y 1345–1535 below the mouth.
                            eyeTapCount = 0;
                            mouthTapCount = 0;
                            stripTapCount ++;
                            swipeDownCount = 0;
                            swipeUpCount = 0;

                            isFree = false;

                            //回应图片
                            gifWelcome.setImageResource(R.drawable.huaixiao);
                            // stripTapCount is never capped, so the count keeps rising: "1只羊", "2只羊" and
                            // so on.
                            DoSpeak(stripTapCount+"只羊");
                            //点在其他位置时停止当前的语音
                        }else {
                            // A tap outside every region cancels the reply: it frees the face for
                            // the timer, stops synthesis, and seeks any playing clip to its last
                            // millisecond so the clip ends almost at once.
                            isFree = true;
                            mTts.startSpeaking(null, null);
                            if (mediaPlayer!=null){
                                //跳到最后一毫秒
                                mediaPlayer.seekTo(mediaPlayer.getDuration() - 1);
                            }
                            if (GuideFragment.mediaPlayer!=null){
                                //跳到最后一毫秒
                                GuideFragment.mediaPlayer.seekTo(GuideFragment.mediaPlayer.getDuration() - 1);
                            }
                        }
                        //竖向的偏移量大于横向的偏移量
                    }else if (Math.abs(offsetX)<Math.abs(offsetY)){
                        // A move counts as a swipe only when one axis moved 5 pixels or more. For
                        // example, dx 3 and dy 7 is a vertical swipe because 3 < 7.
                        if (offsetY>0){
                            eyeTapCount = 0;
                            mouthTapCount = 0;
                            stripTapCount = 0;
                            // Three or more downward swipes in a row keep getting the third line
                            // until another gesture resets the counter.
                            swipeDownCount ++;
                            swipeUpCount = 0;

                            isFree = false;


                            gifWelcome.setImageResource(R.drawable.haixiu);


                            //向下
                            if (swipeDownCount ==1){
                                DoSpeak("我就知道主人最疼我了");
                            }else if (swipeDownCount ==2){
                                DoSpeak("哎呀，不要这样啦，宝宝会害羞的");
                            }else{
                                DoSpeak("好吧，财宝从了你了");
                            }
                            Log.d("", "向下");
                        }else {
                            eyeTapCount = 0;
                            mouthTapCount = 0;
                            stripTapCount = 0;
                            swipeDownCount = 0;
                            // Upward swipes follow the same counting as downward ones, with a sad
                            // face instead.
                            swipeUpCount ++;

                            isFree = false;

                            gifWelcome.setImageResource(R.drawable.shangxin);

                            //向上
                            if (swipeUpCount ==1){
                                DoSpeak("财宝做错了什么，您要这样对我");
                            }else if (swipeUpCount ==2){
                                DoSpeak("财宝也是有尊严的，您再这样，财宝就不理你了");
                            }else{
                                DoSpeak("曾经有一份真挚的感情摆在你的面前，可是你却不知珍惜，等到失去才后悔莫及，如果还有机会，我会对你说，我爱你");
                            }
                            Log.d("", "向上");
                        }
                        //横向的偏移量大于竖向的偏移量
                    }else if (Math.abs(offsetX)>Math.abs(offsetY)){
                        if (offsetX>0){
                            //向右
                            Log.d("", "向右");
                        }else {
                            //向左
                            Log.d("", "向左");
                        }
                    }
            }
        }
        return false;
    }

    /**
     * 描述：处理无法回答的情况回答
     */
    private void cannotResponse() {
        // The counter cycles through three clips: the first miss plays meitingqing, the second
        // cannotresponse, and the third helpfrompeople and then resets to 0, so the fourth miss
        // starts again at the first clip. A successful answer does not reset it.
        wrong++;
        if (wrong == 1) {
            gifWelcome.setImageResource(R.drawable.ganga);
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.meitingqing);
        }
        if (wrong == 2){
            gifWelcome.setImageResource(R.drawable.zhuangyun);
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.cannotresponse);
        }
        if (wrong > 2){
            gifWelcome.setImageResource(R.drawable.shangxin);
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.helpfrompeople);
            wrong = 0;
        }
        // Each branch above assigns a fresh player, and the previous player field is overwritten
        // without being released here.
        mediaPlayer.start();
        // The face is restored only when the clip finishes, which ends the reply started in
        // onClick.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                gifWelcome.setImageResource(mainEmotionNow);
                //如果没有在此期间播放意外的语音
                isFree = true;
            }
        });
    }
    //jokeTask方法可以把推荐的笑话读出来
    private void jokeTask() {
        HashMap<String, String> param = new HashMap<>();
        // Math.random is in [0,1), so 1 + random × 49 is in [1,50) and the cast gives a joke_id
        // from 1 to 49.
        int ran = (int)(1 + Math.random() * 49);
        param.put("joke_id", String.valueOf(ran));
        String requestUrl = VolleyUtil.formatGetUrl(
                SpeechApp.SERVER + "/android_connect/get_joke.php",
                param);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
                requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int success;
                            // The flag arrives as a string. "0" and "1" map to the cases below,
                            // and any other value becomes -1, which neither case handles.
                            String successText = jsonObject.getString("success");
                            switch (successText) {
                                case "0":
                                    success = 0;
                                    break;
                                case "1":
                                    success = 1;
                                    break;
                                default:
                                    success = -1;
                            }
                            switch (success){
                                case 1:
                                    //获取joke_text中的文字内容
                                    String answer = jsonObject.getJSONArray("joke").getJSONObject(0).getString("joke_text");
                                    //DoSpeak做出回应
                                    DoSpeak(answer);
                                    break;
                                case 0:
                                    cannotResponse();
                                    break;
                            }

                        } catch (JSONException e) {
                            // A malformed joke response is counted as a miss, just like a failed
                            // request.
                            cannotResponse();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        cannotResponse();
                    }
                });

        SpeechApp.getRequestQueue().add(jsonObjRequest);
    }




    //识别对话框监听器
    public  RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener(){
        //识别成功
        public void onResult(RecognizerResult results,boolean isLast) {
            //只处理不是最后一次的结果
            if (!isLast){
                // Results flagged isLast are not passed to printResult.
                printResult(results);
            }
        }

        //识别出错回调
        public void onError(SpeechError error){
            // A recognition error frees the face right away, because no reply will follow.
            isFree = true;
            gifWelcome.setImageResource(mainEmotionNow);
        }
    };

    //获取成都的天气并播报
    class GetWeather extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The result is passed to onPostExecute through the strResult field rather than
            // through the return value, so onPostExecute reads whatever the last fetch stored.
            strResult = WeatherUtil.requestWeather("成都");

            return  null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // A null result means the fetch produced nothing, and it gets the same apology as
                // a parse failure.
                if (strResult == null){
                    gifWelcome.setImageResource(R.drawable.ganga);
                    DoSpeak("对不起，没有找到天气信息");
                }else {
                    JSONObject jsonObject = new JSONObject(strResult);
                    //天气数据
                    JSONObject jsonResult = jsonObject.getJSONObject("result");

                    // Aqi data
                    JSONObject jsonAqi = jsonResult.getJSONObject("aqi");
                    // Aqi detail
                    JSONObject jsonAqiinfo = jsonAqi.getJSONObject("aqiinfo");

                    //天气状况
                    String weather = jsonResult.get("weather").toString();
                    //最高气温
                    String temphigh = jsonResult.get("temphigh").toString();
                    //最低气温
                    String templow = jsonResult.get("templow").toString();
                    //当前室外气温
                    String temp = jsonResult.get("temp").toString();
                    //风向
                    String winddirect = jsonResult.get("winddirect").toString();
                    //风级
                    String windpower = jsonResult.get("windpower").toString();

                    // 大气污染指数
                    String aqi = jsonAqi.get("aqi").toString();
                    // 大气污染等级
                    String quality = jsonAqi.get("quality").toString();

                    // 影响
                    String affect = jsonAqiinfo.get("affect").toString();
                    // 措施
                    String measure = jsonAqiinfo.get("measure").toString();


                    //拼接要播报的天气和空气质量
                    String temp_Text = "今天成都的"+"天气为"+weather+" 最高气温"+temphigh+"摄氏度 "+"最低气温"+templow+
                            "摄氏度 "+"当前室外气温"+temp+"摄氏度"+winddirect+windpower+"大气污染指数"+aqi+
                            quality+affect+measure;

                    // The deyi face stays up until the synthesizer's onCompleted restores the
                    // resting expression.
                    gifWelcome.setImageResource(R.drawable.deyi);

                    //做出回应（天气）
                    DoSpeak(temp_Text);

                }

            } catch (Exception e) {
                // A missing key or a bad JSON string gets the same apology, whose end frees the face.
                e.printStackTrace();
                gifWelcome.setImageResource(R.drawable.ganga);
                DoSpeak("对不起，没有找到天气信息");
            }

        }
    }

    //讯飞语音朗读接口
    private void DoSpeak(String result) {
        //正在录音的话，就停止
        if (mIat != null){
            // Any running recognition session is stopped and cancelled before speaking, so the
            // recognizer does not hear the robot's own voice.
            mIat.stopListening();
            mIat.cancel();
        }

        //交给handlervoice在主线程朗读
        Message message = handlervoice.obtainMessage();
        // Sending a message makes synthesis start on handlervoice's thread, whatever thread called
        // DoSpeak.
        message.obj = result;
        handlervoice.sendMessage(message);



    }
    private Handler handlervoice = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The text arrives in msg.obj, put there by DoSpeak.
            String result = (String) msg.obj;

            // 设置参数
            setTtsParam();
            // setTtsParam runs before every utterance, so changed speed, pitch, volume or stream
            // preferences apply to the next reply. When a key is absent the defaults are 60, 60,
            // 70 and 3. mTtsListener's onCompleted is what sets isFree back to true.
            mTts.startSpeaking(result, mTtsListener);
        }
    };
    // 设置合成参数
    private void setTtsParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 使用云端合成引擎
        mTts.setParameter("engine_type", "cloud");
        //设置发音人
        mTts.setParameter("voice_name", "nannan");

        //设置朗读速度，从GuideFragment的mSharedPreferences中获取
        mTts.setParameter("speed", GuideFragment.mSharedPreferences.getString("speed_preference", "60"));

        //设置朗读音调
        mTts.setParameter("pitch", GuideFragment.mSharedPreferences.getString("pitch_preference", "60"));
        //设置重要的东西，音量！
        mTts.setParameter("volume", GuideFragment.mSharedPreferences.getString("volume_preference", "70"));
        //设置播放器音频流类型
        mTts.setParameter("stream_type", GuideFragment.mSharedPreferences.getString("stream_preference", "3"));

        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存格式和路径
        mTts.setParameter("audio_format", "wav");
        mTts.setParameter("tts_audio_path", "/sdcard/msc/tts.wav");
    }

    // 合成回调监听
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        //开始言语
        public void onSpeakBegin() {
            //如果还有音频在播放，释放掉，以免重复
            if (mediaPlayer != null){
                // Releasing any clip as speech starts stops a clip and a spoken reply from playing
                // at once.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        //暂停回调
        public void onSpeakPaused() {
        }

        //恢复回调
        public void onSpeakResumed() {
        }

        //合成进度
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        // 播放进度
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        //语音结束
        public void onCompleted(SpeechError error) {
            // This runs whether or not error is null, so a failed synthesis also frees the face.
            isFree = true;
            gifWelcome.setImageResource(mainEmotionNow);
        }

        // 事件回调
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    // 初始化监听（听写与识别公用）。
    private InitListener mInitListener = new InitListener() {

        // The init result code is ignored, and listening starts without waiting for it.
        @Override
        public void onInit(int code) {
        }
    };

    // 语音合成对象
    public static SpeechSynthesizer mTts;
    //语音合成初始化监听器
    private InitListener mTtsInitListener = new InitListener() {
        // The synthesizer's init result is ignored too, and speaking does not wait for it.
        public void onInit(int code) {
        }
    };

    //当前播放的音频
    public static MediaPlayer mediaPlayer = null;


    /**
     * isFree is true when no reply is in progress. It is volatile because the timer thread spins
     * on it while the main thread writes it.
     */
    private volatile boolean isFree = true;

    //定时更换表情的线程
    private Thread timer;
}
