/*
 * Feeds the main menu grid straight from the static list MainMenuActivity.photoPaths, so the
 * adapter holds no list of its own and any change to that list shows in getCount, getItem and
 * getView. Each cell reuses a recycled view when one is given and has Ion load the path into its
 * picture, with a preview icon while loading and an error icon on failure.
 */
package com.zenriria.tigerphotodp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * The main menu grid over MainMenuActivity.photoPaths, the list its click handler indexes.
 */
public class PhotoAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public PhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged, unlike clearPhotos, so the caller must do so after
     * adding.
     */
    public void addPhoto(String path) {
        MainMenuActivity.photoPaths.add(path);
    }

    public void clearPhotos() {
        MainMenuActivity.photoPaths.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return MainMenuActivity.photoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return MainMenuActivity.photoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.grid_dp_image, parent, false);
        }
        Ion.with((ImageView) view.findViewById(R.id.picture))
                .placeholder(R.drawable.icon_preview)
                .error(R.drawable.icon_error)
                .load(MainMenuActivity.photoPaths.get(position));
        return view;
    }
}
