/*
 * Feeds a grid with one cell per entry of the shared Global.galleryItems list, loading each
 * entry's image URL into the cell through Ion, which shows a preview placeholder while loading and
 * an error icon on failure. getCount, getItem and getView all read that list directly, so its size
 * must not change between getCount and getView.
 */
package com.zenriria.tigerphotodp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenriria.tigerphotodp.util.GalleryItem;
import com.koushikdutta.ion.Ion;

public class FrameGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public FrameGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Global.galleryItems.size();
    }

    public GalleryItem getFrame(int idx) {
        return Global.galleryItems.get(idx);
    }

    @Override
    public Object getItem(int position) {

        return getFrame(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_dp_image, parent, false);
            // The ImageView is stored as a tag keyed by its own id, so a recycled cell reuses it
            // without another findViewById.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }

        ImageView picture = (ImageView) view.getTag(R.id.picture);
        GalleryItem item = Global.galleryItems.get(position);

        Ion.with(picture)
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(item.getImageUrl());

        return view;
    }
}
