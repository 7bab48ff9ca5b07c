/*
 * Supplies a grid with square image cells, one per URL, each filled through the shared ImageLoader
 * instance.
 */
package com.a007.robot.icanhelp.Photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态中的图片九宫格，每个格子显示一张网络图片
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> urls;
    private int childWidth;

    public ImageAdapter(Context context, List<String> urls, int childWidth) {
        this.context = context;
        this.urls = urls;
        this.childWidth = childWidth;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // New cells are childWidth pixels square and centre-cropped; recycled cells keep that size
        // and scale type and only get a new image.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(childWidth, childWidth));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // Runs for recycled views too, so a reused cell is rebound to this position's URL.
        ImageLoader.getInstance().displayImage(urls.get(position), imageView);
        return imageView;
    }
}
