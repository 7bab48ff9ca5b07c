/*
 * Shows a list of ChatMessage objects in a list view, using a right-aligned layout for outgoing
 * messages and a left-aligned one for the three incoming kinds. getView inflates a row and keeps
 * its child views in a ViewHolder only when no recycled view is passed in, then fills date, text
 * and name from the message. getItemViewType tells the list which layout a row uses, so a recycled
 * view is only handed to rows of the matching type. An optional listener is attached to each row's
 * text. Section indexing maps positions to sections one to one over a '#' plus A–Z alphabet.
 */
package com.a007.robot.icanhelp.fragment.mainFragment;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.UserImageUtil;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter implements SectionIndexer {

    public OnChatMessageItemClickListener onChatMessageItemClickListener;

    /**
     * getSections turns each character into one label, giving 27 sections.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 传递过来的List
     */
    private List<ChatMessage> chatMessageList;

    /**
     * LayoutInfalter
     */
    private LayoutInflater mInflater;
    /**
     * Set from the screen width: on a 1080-pixel-wide screen, min is (int) 64.8 = 64 and max is
     * (int) 270.0 = 270.
     */
    private int mMinItemWidth;
    private int mMaxItemWidth;


    public ChatMessageAdapter(Context context, List<ChatMessage> list) {
        this.chatMessageList = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.06f);
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.25f);
    }

    /**
     * 返回List的大小
     */
    @Override
    public int getCount() {
        return chatMessageList.size();
    }

    /**
     * 得到你制定的item的对象
     */
    @Override
    public Object getItem(int position) {
        return chatMessageList.get(position);
    }

    /**
     * 得到指定item的id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the message, when the
        // list changes.
        return position;
    }

    /**
     * 作业之处
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        //得到当前的消息对象
        final ChatMessage chatMessage = chatMessageList.get(position);
        // The type picks both the layout and the binding branch, so it must match one of the
        // MsgType constants.
        int type = getItemViewType(position);
        if (convertView == null) {

            //判断消息类型并加载layout
            switch (type) {
                case MsgType.MSG_TO:
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
                    holder = new ViewHolder();
                    holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_chat_to);
                    holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_send_username);
                    holder.tvText = (TextView) convertView.findViewById(R.id.tv_send_chatcontent);
                    // Only the outgoing layout has a head image; holders for incoming rows leave
                    // ivUserImage null.
                    holder.ivUserImage = convertView.findViewById(R.id.iv_send_userhead);
                    convertView.setTag(holder);
                    break;
                case MsgType.MSG_COM:
                case MsgType.MSG_COM_COM:
                case MsgType.MSG_COM_QUE:
                    convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
                    holder = new ViewHolder();
                    holder.layout = (LinearLayout) convertView.findViewById(R.id.tv_come_layout);
                    holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_cometime);
                    holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_come_username);
                    holder.tvText = (TextView) convertView.findViewById(R.id.tv_come_chatcontent);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            // A recycled row reuses the holder stored in its tag. Since recycling is per view
            // type, the holder fits the layout.
            holder = (ViewHolder) convertView.getTag();
        }

        // The MSG_TO branch has no break, so after loading the avatar it continues into the shared
        // branch and sets the same three fields again.
        switch (type) {
            case MsgType.MSG_TO:
                holder.tvSendTime.setText(chatMessage.getDate());
                holder.tvText.setText(chatMessage.getMsgText());
                holder.tvUserName.setText(chatMessage.getName());
                //加载用户头像
                UserImageUtil userImageUtil = new UserImageUtil(context);
                userImageUtil.loadUserImage(holder.ivUserImage);
            case MsgType.MSG_COM:
            case MsgType.MSG_COM_COM:
            case MsgType.MSG_COM_QUE:
                holder.tvSendTime.setText(chatMessage.getDate());
                holder.tvText.setText(chatMessage.getMsgText());
                holder.tvUserName.setText(chatMessage.getName());
                break;
        }

        // The listener is read at bind time, so rows bound before
        // setOnChatMessageItemClickListener get no click handler until they are bound again.
        if (onChatMessageItemClickListener != null) {
            // Each bind installs a new listener, replacing the one on a recycled row, so the
            // callback receives this position's message.
            holder.tvText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onChatMessageItemClickListener.OnChatMessageItemClick(chatMessage);
                }
            });
        }
        return convertView;
    }

    /**
     * 得到item的type
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = chatMessageList.get(position);
        return chatMessage.getMsgType();
    }

    /**
     * 有几种消息类型
     */
    @Override
    public int getViewTypeCount() {
        // This count must cover every value getItemViewType can return: the MsgType values 0 to 3
        // make 4 types.
        return 4;
    }

    /**
     * 声明一些会changging的值
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvText;
        public View layout;
        public ImageView ivUserImage;
    }

    /**
     * 返回的消息的类型
     */
    public interface MsgType {
        /**
         * These values serve as view types, so they must stay within 0 to getViewTypeCount() - 1.
         */
        int MSG_TO = 0;
        int MSG_COM = 1;
        int MSG_COM_COM = 2;
        int MSG_COM_QUE = 3;
    }

    public interface OnChatMessageItemClickListener {
        public void OnChatMessageItemClick(ChatMessage chatMessage);
    }

    public void setOnChatMessageItemClickListener(OnChatMessageItemClickListener listener) {
        this.onChatMessageItemClickListener = listener;
    }

    /**
     * 解析字母区间
     */
    @Override
    public int getSectionForPosition(int position) {
        // Identity mapping: position 5 gives section 5, and getPositionForSection(5) gives
        // position 5.
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndex;
    }

    @Override
    public Object[] getSections() {
        // Index 0 holds "#" and index 1 holds "A".
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    /**
     * Set in the constructor and used to build UserImageUtil when avatars load.
     */
    private Context context;

}
