/*
 * Shows each FriendCommunity post awaiting review as a list row with its avatar, name, time and
 * text, and reports the reviewer's decision through a callback. Tapping the refuse area toggles an
 * expandable section that holds a reason field. Its confirm button reports flag 1 with the typed
 * text, while tapping the OK area reports flag 2 with no text. setMyCallBack must be called before
 * any button is tapped, because the click handlers call the callback without checking it for null.
 */
package com.a007.robot.icanhelp.profileActivity.check;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a007.robot.icanhelp.Adapters.FriendCommunity;
import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;

import java.util.List;

public class CommunityCheckAdapter extends ArrayAdapter<FriendCommunity>{
    /**
     * One callback, set through setMyCallBack, receives the clicks from every row.
     */
    private myCallBack callBack;
    public CommunityCheckAdapter(Context context, List<FriendCommunity> objects) {
        super(context, R.layout.community_check_item, objects);
    }
    public interface myCallBack{
        /**
         * flag is 1 for a refusal, with the reason in text, and 2 for an approval, with text null;
         * position is the row's adapter index.
         */
        void click(int flag,String text,int position);
    }
    public void setMyCallBack(myCallBack callBack){
        this.callBack = callBack;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FriendCommunity friendCommunity = getItem(position);
        final ViewHolder holder;
        View view;
        // Child views are looked up once per inflated row and cached in a ViewHolder kept as the
        // row's tag. Recycled rows reuse that holder instead of searching again.
        if(convertView==null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.community_check_item,null);
            holder = new ViewHolder();
            holder.messageImage = (ImageView)view.findViewById(R.id.imageViewHead);
            holder.messageDetail = (TextView)view.findViewById(R.id.detail);
            holder.messageName = (TextView)view.findViewById(R.id.name);
            holder.messageTime = (TextView)view.findViewById(R.id.time);
            holder.refuseLayout = (LinearLayout)view.findViewById(R.id.refuse_linearlayout);
            holder.okLayout = (LinearLayout)view.findViewById(R.id.ok_linearlayout);
            holder.expandView = (CheckExpandView)view.findViewById(R.id.checkExpandView);
            holder.refuseEdit = (EditText)view.findViewById(R.id.refuse_text);
            holder.confirm = (Button)view.findViewById(R.id.confirm);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        // A new loader is created on every bind, and it fetches the avatar asynchronously into the
        // row's image view.
        new ImgLoaderSave().showImgByAsync(holder.messageImage,friendCommunity.getFriend_image());
        holder.messageName.setText(friendCommunity.getFriend_name());
        holder.messageTime.setText(friendCommunity.getUpdate_time());
        holder.messageDetail.setText(friendCommunity.getMessage_text());
        // Listeners are set again on every bind so that they capture this call's position and
        // holder; a recycled row would otherwise report the position it had before.
        holder.refuseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.expandView.isExpand()){
                    holder.expandView.collapse();
                }else{
                    holder.expandView.expand();
                }
            }
        });
        holder.okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.click(2,null,position);
            }
        });
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is read when confirm is tapped, so an empty field is reported as an
                // empty string, not null.
                String text = holder.refuseEdit.getText().toString();
                callBack.click(1,text,position);
            }
        });
        return view;
    }
    class ViewHolder{
        ImageView messageImage;
        TextView messageDetail;
        TextView messageName;
        TextView messageTime;
        LinearLayout refuseLayout;
        LinearLayout okLayout;
        Button confirm;
        EditText refuseEdit;
        CheckExpandView expandView;
    }
}
