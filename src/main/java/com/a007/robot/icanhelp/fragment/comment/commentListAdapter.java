/*
 * Adapts the comment list to a ListView. Each row sets its text and time at once, then starts
 * getUserInfo to fetch the commenter's real name and face image by user id. The ViewHolder stores
 * the row's current position so a late reply for a recycled row is dropped.
 */
package com.a007.robot.icanhelp.fragment.comment;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.JSONParser;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.a007.robot.icanhelp.SpeechApp;

public class commentListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater Inflater;
    private List<Comment> comments;
    /**
     * Keeps a reference to the caller's list, not a copy, so additions the caller makes appear
     * after notifyDataSetChanged.
     */
    commentListAdapter(Context context, List<Comment> comments){
        this.context = context;
        this.comments = comments;
        Inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A null list yields zero rows.
        return comments == null?0:comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items shift.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row reuses the holder kept in its tag instead of looking up its child views
        // again.
        if (view == null){
            view = Inflater.inflate(R.layout.item_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.commentMassage = view.findViewById(R.id.friend_message_text);
            viewHolder.updateTime = view.findViewById(R.id.update_time);
            viewHolder.userName = view.findViewById(R.id.friend_name);
            viewHolder.userImage = view.findViewById(R.id.friend_image);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Updated on every bind, so a task started for an earlier position can tell the row now
        // shows another comment.
        viewHolder.position = position;
        // A new request is made on each getView call, including when a row scrolls back into view.
        new getUserInfo(position, viewHolder).execute();
        viewHolder.commentMassage.setText(comments.get(position).getMessage());
        viewHolder.updateTime.setText(comments.get(position).getUpdateTime());
        return view;
    }
    //获得用户信息
    private class getUserInfo extends AsyncTask<String, String, String> {
        JSONObject json;
        private String url = SpeechApp.SERVER + "/android_connect/get_userinfo_details.php";
        int position;
        ViewHolder viewHolder;


        getUserInfo(int position, ViewHolder viewHolder){
            this.position = position;
            this.viewHolder = viewHolder;
        }
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> paramters = new ArrayList<>();
            // The user id is read from the shared list on the background thread, at the position
            // captured when the task was created.
            paramters.add(new BasicNameValuePair("id",comments.get(position).getUserId()));

            JSONParser jsonParser = new JSONParser();
            json = jsonParser.makeHttpRequest(url, "GET", paramters);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // no answer (no network), or the row has moved on to another comment meanwhile
            if (json == null || viewHolder.position != position) return;
            try {
                int successValue = json.getInt("success");
                if (successValue == 1) {
                    JSONArray userInfoArr = json.getJSONArray("userinfo");
                    // Only the first entry is used. An empty array throws JSONException, which is
                    // caught below, leaving the name unchanged.
                    JSONObject c = userInfoArr.getJSONObject(0);
                    String userName = c.getString("realName");
                    String userImage = c.getString("faceImage");

                    viewHolder.userName.setText(userName);

                    new ImgLoaderSave().showImgByAsync(viewHolder.userImage,userImage);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    //缓存类
    class ViewHolder{
        TextView commentMassage,updateTime,userName;
        ImageView userImage;
        int position;
    }
}
