/*
 * Serves the same item_app rows through BaseAdapter for a GridView, reusing
 * AppListAdapter.ViewHolder kept as the row's tag. A new row is set up once, when inflated: name
 * visibility and the optional slide-in animation. Recycled rows keep those settings and are only
 * rebound. Clicks are left to the grid's owner.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;

import java.util.ArrayList;

/**
 * Promoted apps for the exit screen's GridView. Items may slide in as they are first shown, and the
 * names may be hidden to leave only the icons; the screen handles item clicks itself.
 */
public class AppListAdapter2 extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppItem> appItems;
    /**
     * Fixed at construction for every row this adapter makes.
     */
    private final boolean animate;
    private final boolean showName;

    public AppListAdapter2(Context context, ArrayList<AppItem> appItems, boolean animate, boolean showName) {
        this.context = context;
        this.appItems = appItems;
        this.animate = animate;
        this.showName = showName;
    }

    @Override
    public int getCount() {
        return appItems.size();
    }

    @Override
    public AppItem getItem(int position) {
        return appItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
            holder = new AppListAdapter.ViewHolder(convertView);
            // GONE rather than INVISIBLE, so a hidden name takes no space and the row shrinks to
            // its icon.
            holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
            convertView.setTag(holder);
            // Only freshly inflated rows animate, so a recycled row does not replay the slide.
            if (animate) {
                convertView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_bottom_slide));
            }
        } else {
            holder = (AppListAdapter.ViewHolder) convertView.getTag();
        }
        // Bound on both paths, because a recycled row may still show another item.
        holder.bind(getItem(position));
        return convertView;
    }
}
