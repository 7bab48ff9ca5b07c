/*
 * Renders community posts as list rows, reusing recycled rows through a cached holder. Each bind
 * resets the avatar, hides the grid and video areas, then shows the one that fits the post type:
 * type 0 gets a video thumbnail loaded in the background and a play button, type 2 an image grid,
 * anything else text only. Clicking a row starts the comment screen with the post passed as an
 * extra, and the collect button sends an asynchronous Volley request to the server.
 */
package com.a007.robot.icanhelp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.a007.robot.icanhelp.MainActivity;
import com.a007.robot.icanhelp.Photo.SystemConfig;
import com.a007.robot.icanhelp.Photo.adapter.ImageAdapter;
import com.a007.robot.icanhelp.Photo.util.NormalUtil;
import com.a007.robot.icanhelp.Photo.wiget.MyGridView;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.SpeechApp;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;
import com.a007.robot.icanhelp.Util.ToastUtils;
import com.a007.robot.icanhelp.Util.Volley.VolleyUtil;
import com.a007.robot.icanhelp.fragment.comment.CommentListActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 社区动态列表：头像、姓名、文字、时间；图片动态显示九宫格，视频动态显示缩略图和播放按钮。
 * 点击一条动态打开评论页，收藏按钮收藏这条动态
 */
public class NewMessageListAdapter extends BaseAdapter {
    /**
     * Used to start the comment screen, build image grid adapters and show toasts.
     */
    private Context context;
    /**
     * May be null, in which case getCount reports no rows; getItem and getView still index it
     * directly.
     */
    private ArrayList<FriendCommunity> friendCommunities;
    private LayoutInflater inflater;

    static class ViewHolder {
        ImageView friendImage;
        TextView friendName, friendMessageText, updateTime;
        MyGridView gridView;
        LinearLayout videoLayout;
        ImageView videoImage;
        ImageButton videoPlayBtn;
        VideoView videoView;
        ProgressBar progressBar;
        Button collect;
    }

    public NewMessageListAdapter(Context context, ArrayList<FriendCommunity> friendCommunities) {
        this.context = context;
        this.friendCommunities = friendCommunities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return friendCommunities == null ? 0 : friendCommunities.size();
    }

    @Override
    public Object getItem(int position) {
        return friendCommunities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay attached to a post when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated with the parent only for layout params, not attached; its views
        // are looked up once and kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_message, parent, false);
            holder = new ViewHolder();
            holder.friendImage = convertView.findViewById(R.id.friend_image);
            holder.friendName = convertView.findViewById(R.id.friend_name);
            holder.friendMessageText = convertView.findViewById(R.id.friend_message_text);
            holder.updateTime = convertView.findViewById(R.id.update_time);
            holder.gridView = convertView.findViewById(R.id.gridview);
            holder.videoLayout = convertView.findViewById(R.id.video_layout);
            holder.videoImage = convertView.findViewById(R.id.video_image);
            holder.videoPlayBtn = convertView.findViewById(R.id.video_play_btn);
            holder.videoView = convertView.findViewById(R.id.videoview);
            holder.progressBar = convertView.findViewById(R.id.progressbar);
            holder.collect = convertView.findViewById(R.id.collect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners below capture the post for this position, not whatever the
        // recycled row showed before.
        final FriendCommunity friendCom = friendCommunities.get(position);
        holder.friendName.setText(friendCom.getFriend_name());
        holder.friendMessageText.setText(friendCom.getMessage_text());
        holder.updateTime.setText(friendCom.getUpdate_time());
        // Cleared before the async load so a reused row does not keep showing the previous
        // author's face while the new one loads.
        holder.friendImage.setImageDrawable(null);
        new ImgLoaderSave().showImgByAsync(holder.friendImage, friendCom.getFriend_image());

        // Both media areas start hidden on every bind, so a recycled row that last showed a video
        // or grid shows nothing extra for a text post.
        holder.gridView.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        switch (friendCom.getFriend_type()) {
            case 0: // 视频
                holder.videoLayout.setVisibility(View.VISIBLE);
                // Stops any playback the recycled row's VideoView was still running for an earlier
                // post.
                holder.videoView.stopPlayback();
                holder.videoImage.setVisibility(View.VISIBLE);
                holder.videoPlayBtn.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.videoImage.setImageBitmap(null);
                // The url is stored on the ImageView as its tag so the background thumbnail task
                // can check, when it finishes, that the row still belongs to this post.
                holder.videoImage.setTag(friendCom.getMessage_url());
                new LoadThumbnail(holder.videoImage, friendCom.getMessage_url()).execute();
                // Play hides the thumbnail and button and shows the progress bar until the player
                // reports it is prepared; the prepared listener is set before the URI so it is in
                // place when preparation completes.
                holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.videoImage.setVisibility(View.GONE);
                        holder.videoPlayBtn.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                        holder.videoView.setVideoURI(Uri.parse(friendCom.getMessage_url()));
                        holder.videoView.start();
                    }
                });
                break;
            case 2: // 图片
                // The grid is shown only when at least one non-blank url remains after splitting;
                // otherwise the post shows as text only.
                if (friendCom.getImageDatas().size() != 0) {
                    // Cell width is the screen width minus a fixed margin and two gaps, split over
                    // three columns. For example, with a 1080-pixel screen where the two dip2px
                    // calls give 270 and 9, width is 1080 - 270 - 18 = 792, so each cell gets 264.
                    int width = SystemConfig.getWidth()
                            - NormalUtil.dip2px(context, 50 + 20 + 20)
                            - NormalUtil.dip2px(context, 3) * 2;
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.gridView.setAdapter(new ImageAdapter(context, friendCom.getImageDatas(), width / 3));
                }
                break;
            default: // 文字
                break;
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CommentListActivity.class);
                // The whole post goes in as a Serializable extra, with its id also sent
                // separately, so FriendCommunity and its UserInfo must stay Serializable.
                intent.putExtra("friendCom", friendCom);
                intent.putExtra("message_id", friendCom.getMessage_id());
                context.startActivity(intent);
            }
        });
        // Each bind replaces the row's listeners, so a reused row always acts on the post it
        // currently shows.
        holder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collect(friendCom);
            }
        });
        return convertView;
    }

    /**
     * 收藏动态（type 1）
     */
    private void collect(FriendCommunity friendCom) {
        // Request parameters: the logged-in user's id read from a static field, the post id as the
        // collected object, and type 1 for a post.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", String.valueOf(MainActivity.userID));
        map.put("object_id", String.valueOf(friendCom.getMessage_id()));
        map.put("type", String.valueOf(1));
        String url = VolleyUtil.formatGetUrl(SpeechApp.SERVER + "/web_connect/index.php/Home/Android/addCollection", map);
        // Any successful response, whatever its body, shows the success toast; the error listener
        // does nothing.
        JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ToastUtils.showShort(context, "收藏成功");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        SpeechApp.getRequestQueue().add(request);
    }

    /**
     * 取视频第一帧作为缩略图
     */
    private static class LoadThumbnail extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The task is a static class, so it holds no reference to the adapter, only the target
         * view and the url it was started for.
         */
        private ImageView imageView;
        private String url;

        LoadThumbnail(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The String overload that takes a header map is the one that accepts network
                // urls; an empty map sends no extra headers.
                retriever.setDataSource(url, new HashMap<String, String>());
                return retriever.getFrameAtTime();
            } catch (Exception e) {
                return null;
            } finally {
                // Release is attempted even after a failure, and its own exception is only
                // printed, so the task never throws from here.
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The tag check drops the bitmap if the row was rebound to another post's url while
            // the task ran, so a late thumbnail does not land on the wrong row.
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
