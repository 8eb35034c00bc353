/*
 * Adapts a list of AppItem to a RecyclerView. Each row is inflated from item_app and filled by the
 * shared ViewHolder. Each row also gets a click listener that sends an ACTION_VIEW intent for the
 * item's link.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.media.militaryflashlight.llc.R;
import com.ralvivan.media.militaryflashlight.llc.SplashExit.model.AppItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Promoted apps (icon and name) for the splash screens' RecyclerViews; a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied; getItemCount reads its current size, so the owner must notify
     * the adapter after changing it.
     */
    private final ArrayList<AppItem> appItems;

    public AppListAdapter(Context context, ArrayList<AppItem> appItems) {
        this.context = context;
        this.appItems = appItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is expected to lie within 0 to size - 1; RecyclerView supplies it from
        // getItemCount.
        final AppItem appItem = appItems.get(position);
        holder.bind(appItem);
        // A new listener is set at every bind, so a recycled row always opens the link of the item
        // it shows now; the final local captures that item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The system picks the app that handles the parsed link.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appItem.getAppUrl())));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the link, so a long toast appears instead of a
                    // crash.
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appItems.size();
    }

    /** One app's icon and name; the GridView adapter holds its items in it too. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and kept in final fields for every later
            // bind.
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            name = (TextView) itemView.findViewById(R.id.app_name);
        }

        void bind(AppItem appItem) {
            name.setText(appItem.getAppName());
            // Glide loads the icon URL asynchronously into the ImageView, tied to the lifecycle of
            // the item view's context.
            Glide.with(itemView.getContext()).load(appItem.getAppIcon()).into(icon);
        }
    }
}
