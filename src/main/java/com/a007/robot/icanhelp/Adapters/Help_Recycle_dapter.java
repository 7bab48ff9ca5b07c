/*
 * Shows a row of filter buttons from buttonList and fills the ListView list_view2, found in the
 * passed-in view, with help messages loaded from the server for the selected filter. A button
 * click marks its position in isClicks, rebinds every row so only that button is highlighted,
 * stores a request URL in myurl and calls initMessage. initMessage fetches JSON on a new thread,
 * and parseJSONWithJSONObject turns it into a list and posts it to handler. The handler copies
 * that list into messageList and attaches a fresh Help_Message_Adapter whose rows open
 * Help_message_detail. The constructor runs the first fetch for position 0, the button it marks as
 * selected.
 */
package com.a007.robot.icanhelp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class Help_Recycle_dapter extends RecyclerView.Adapter<Help_Recycle_dapter.ViewHolder> {
    /**
     * Holds the single Button of one help_top_item row, and each row is one filter button.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        Button button;
        public ViewHolder(View view){
            super(view);
            button=(Button) view.findViewById(R.id.help_button);

        }
    }
    /**
     * Returns the messageList field itself, not a copy, and it is refilled in place on each
     * response.
     */
    public List<Help_Message> getMessageList(){
        return messageList;
    }

    private List<String> mbuttonList;
    /**
     * One selection flag per button position, and exactly one is true after any click. Only four
     * flags exist, so buttonList must hold at most four labels for isClicks.get in
     * onBindViewHolder to find an entry.
     */
    private List<Boolean> isClicks;
    Context mcontext=null;
    View myview=null;
    Help_Message_Adapter adapter_down;//底部listview设配器
    private static final int SHOW_RESPONSE=0;
    /**
     * The fetch thread reads this when it starts, so it has to be set before initMessage is
     * called.
     */
    private String myurl=null;  //向服务器请求消息的网址
    /**
     * Last raw response, written by the fetch thread.
     */
    JSONObject jObj=null;
    private List<Help_Message> messageList=new ArrayList<Help_Message>();
    /**
     * Runs on the looper of the thread that created the adapter. Only SHOW_RESPONSE carries data,
     * and its msg.obj is the List<Help_Message> built in parseJSONWithJSONObject.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case SHOW_RESPONSE:
                    // The fetch thread's freshly parsed list is moved into messageList here, on
                    // this thread. A new adapter is built on every response, always wrapping the
                    // same messageList instance.
                    messageList.clear();
                    messageList.addAll((List<Help_Message>)msg.obj);
                    adapter_down=new Help_Message_Adapter(mcontext,R.layout.help_message_item,messageList);
                    ListView listview=(ListView)myview.findViewById(R.id.list_view2);
                    adapter_down.notifyDataSetChanged();
                    listview.setAdapter(adapter_down);

                    // The listener is set again on every response along with the new adapter.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?>parent,View view,int position,long id){
                            // position indexes messageList directly, so the list order must match
                            // the rows the adapter shows.
                            Help_Message message=messageList.get(position);
                            // The five fields travel as String extras under the detail* keys that
                            // Help_message_detail reads back.
                            Intent intent=new Intent(view.getContext(),Help_message_detail.class);
                            intent.putExtra("detailhead",message.gethead_image());
                            intent.putExtra("detailname",message.getname());
                            intent.putExtra("detailtime",message.gettime());
                            intent.putExtra("detailtitle",message.gettitle());
                            intent.putExtra("detailcontext",message.getdetail());
                            view.getContext().startActivity(intent);    //启动
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    //构造函数，默认第一个按钮被选中
    public Help_Recycle_dapter(Context context,View v,List<String> buttonList){
        // temp becomes the who query value: 普通用户 when MainActivity.job equals 学生, otherwise 大V用户.
        // MainActivity.job must be non-null here, and button 0 repeats the same rule.
        String temp="";
        if(MainActivity.job.equals("学生"))
            temp+="普通用户";
        else
            temp+="大V用户";
        myurl=SpeechApp.SERVER + "/android_connect/get_helpmessage_by_who.php?who="+temp;
        // The first fetch starts before mcontext and myview are assigned below, and the handler
        // reads them only when the response arrives.
        initMessage();   //一遇到构造函数就立即init一下置底部listview
        mcontext=context;
        myview=v;
        mbuttonList=buttonList;
        // Button 0 starts selected, matching the URL requested above.
        isClicks=new ArrayList<>();
        isClicks.add(true);
        isClicks.add(false);
        isClicks.add(false);
        isClicks.add(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.help_top_item,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.button.setText(mbuttonList.get(position));
        // The selected button gets the #00a0e9 background and all others get #ffffff.
        if(isClicks.get(position))
            holder.button.setBackgroundColor(Color.parseColor("#00a0e9"));
        else
            holder.button.setBackgroundColor(Color.parseColor("#ffffff"));

        holder.button.setOnClickListener(new View.OnClickListener(){//对button添加点击事件
            @Override
            public void onClick(View v) {
                // All flags are cleared and then this one is set, so a click on position 2 leaves
                // [false,false,true,false]. notifyDataSetChanged then rebinds every row to
                // repaint.
                for(int i=0;i<isClicks.size();i++)
                    isClicks.set(i,false);
                isClicks.set(position,true);
                notifyDataSetChanged();
                // Position 0 queries by user kind as in the constructor, 1 fetches all messages,
                // and 2 and 3 filter by task type 委托任务 and 科研任务. Any other position keeps the
                // previous myurl.
                switch(position)
                {
                    case 0:{
                        String temp="";
                        if(MainActivity.job.equals("学生"))
                            temp+="普通用户";
                        else
                            temp+="大V用户";
                        myurl=SpeechApp.SERVER + "/android_connect/get_helpmessage_by_who.php?who="+temp;
                        break;
                    }
                    case 1:
                        myurl=SpeechApp.SERVER + "/android_connect/get_help_message.php";
                        break;
                    case 2:
                        myurl=SpeechApp.SERVER + "/android_connect/get_helpmessage_by_tasktype.php?tasktype=委托任务";
                        break;
                    case 3:
                        myurl=SpeechApp.SERVER + "/android_connect/get_helpmessage_by_tasktype.php?tasktype=科研任务";
                        break;
                    default:break;
                }
                // The list only changes when the new response reaches the handler.
                initMessage();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per label.
        return mbuttonList.size();
    }

    private void initMessage() {
        // The network call runs off the calling thread. An exception thrown from the fetch is only
        // logged, and nothing is posted to the handler.
        new Thread(new Runnable() {
            public void run() {
                try{
                    Help_initmessage help_initmessage=new Help_initmessage();
                    jObj=help_initmessage.initmessage(myurl);  //得到所有消息内容
                    //解析json文件，添加消息
                    parseJSONWithJSONObject(jObj);


                }catch(Exception e){Log.d("Help_publish","异常发生23333");}
            }
        }).start();
    }

    /**
     * The loop walks the array from its end, so the list comes out reversed: entries a,b,c are
     * read at indexes 2,1,0, giving [c,b,a]. The result is passed to handler as msg.obj instead of
     * touching messageList from this thread.
     */
    private void parseJSONWithJSONObject(JSONObject jsonData) {
        try {
            // If the array or any field is missing, the exception is printed and no SHOW_RESPONSE
            // is sent. The shown list then stays as it was.
            JSONArray jsonArray=jsonData.getJSONArray("help_message");
            List<Help_Message> loaded=new ArrayList<Help_Message>();
            for (int i=jsonArray.length()-1;i>=0;i--) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each entry must have the head_image, user_name, time, title and context keys,
                // because getString throws when a key is absent.
                Help_Message help=new Help_Message(jsonObject.getString("head_image"),jsonObject.getString("user_name"),jsonObject.getString("time"),jsonObject.getString("title"),jsonObject.getString("context"));
                loaded.add(help);
            }
            Message message=new Message();
            message.what=SHOW_RESPONSE;
            message.obj=loaded;
            handler.sendMessage(message);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
