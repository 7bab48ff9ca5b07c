/*
 * Binds help request objects to list rows inflated from the layout id passed to the constructor.
 * Each row's child views are looked up once and cached in a holder stored as the row's tag, so
 * recycled rows skip the lookups. Every bind then rewrites all four texts and starts an
 * asynchronous avatar load.
 */
package com.a007.robot.icanhelp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a007.robot.icanhelp.R;
import com.a007.robot.icanhelp.Util.ImgLoaderSave;

import java.util.List;

/**
 * 求助信息列表的适配器
 */
public class Help_Message_Adapter extends ArrayAdapter<Help_Message> {
    private int resourceId;

    public Help_Message_Adapter(Context context, int textViewResourceId, List<Help_Message> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Help_Message message = getItem(position);
        ViewHolder holder;
        View view;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder created; otherwise the holder comes back from the tag set here.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            holder = new ViewHolder();
            holder.messageImage = (ImageView) view.findViewById(R.id.imageViewHead);
            holder.messageName = (TextView) view.findViewById(R.id.name);
            holder.messageTime = (TextView) view.findViewById(R.id.time);
            holder.messageTitle = (TextView) view.findViewById(R.id.title);
            holder.messageDetail = (TextView) view.findViewById(R.id.detail);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        new ImgLoaderSave().showImgByAsync(holder.messageImage, message.gethead_image());
        // The texts are set on every call, so a reused row shows no text left over from the item
        // it showed before.
        holder.messageName.setText(message.getname());
        holder.messageTime.setText(message.gettime());
        holder.messageTitle.setText(message.gettitle());
        holder.messageDetail.setText(message.getdetail());
        return view;
    }

    class ViewHolder {
        ImageView messageImage;
        TextView messageName;
        TextView messageTime;
        TextView messageTitle;
        TextView messageDetail;
    }
}
