/*
 * Fills navigation drawer rows from a list of NavDrawerItem, each row pairing an icon drawable
 * with a name. getView uses the view-holder pattern: a newly inflated row stores its two child
 * views in a tag, and a recycled row reads them back instead of looking them up again.
 */
package com.wellenia.myvirtualfleet.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellenia.myvirtualfleet.R;
import com.wellenia.myvirtualfleet.models.NavDrawerItem;

import java.util.ArrayList;

public class NavListAdapter extends ArrayAdapter<NavDrawerItem> {
    private final Context context;
    private final ArrayList<NavDrawerItem> listItems;

    public NavListAdapter(Context context, int resourceId,
                          ArrayList<NavDrawerItem> objects) {
        super(context, resourceId, objects);
        this.context = context;
        this.listItems = objects;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        NavItemHolder holder = null;
        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            holder = new NavItemHolder();
            convertView = inflater.inflate(R.layout.item_nav_drawer, parent, false);
            holder.mItemNameTv = convertView.findViewById(R.id.nav_item_title);
            holder.mItemIconIv = convertView.findViewById(R.id.nav_item_image);
            convertView.setTag(holder);

        } else {
            // Recycled rows already carry the holder set on creation, so findViewById runs only
            // once for each inflated row.
            holder = (NavItemHolder) convertView.getTag();
        }
        // getImageId is passed to ContextCompat.getDrawable, so it must be a drawable resource id.
        holder.mItemIconIv.setImageDrawable(ContextCompat.getDrawable(context, listItems.get(pos).getImageId()));
        holder.mItemNameTv.setText(listItems.get(pos).getName());
        return (convertView);
    }

    private static class NavItemHolder {
        ImageView mItemIconIv;
        TextView mItemNameTv;
    }
}
