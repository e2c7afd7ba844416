/*
 * Shows the listing maps as rows of listview_item. Each ViewHolder finds its four views once, when
 * its row is inflated. onBindViewHolder then copies one map's values into a holder that may have
 * shown another position before. Picasso fetches the image address asynchronously into the row's
 * ImageView.
 */
package com.norreria.etsy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row for each listing map that Main2Activity fetched: its title, price, properties text and
 * image, read under Main2Activity's keys.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    Context context;
    /**
     * The caller's list itself is kept, not a copy. getItemCount and binding therefore follow
     * whatever that list holds, and a position indexes it directly.
     */
    ArrayList<HashMap<String, String>> data;

    public Adapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout parameters,
        // while RecyclerView attaches the row itself. Attaching it here as well would add it
        // twice.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> listing = data.get(position);
        holder.title.setText(listing.get(Main2Activity.itemTitle));
        holder.price.setText(listing.get(Main2Activity.itemPrice));
        holder.feedback.setText(listing.get(Main2Activity.feedbackBy));
        // A recycled holder gets a new request for the same ImageView, which Picasso treats as
        // replacing the earlier one for that target.
        Picasso.with(context).load(listing.get(Main2Activity.productImage)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, price, feedback;
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            feedback = itemView.findViewById(R.id.feedback);
            image = itemView.findViewById(R.id.image);
        }
    }
}
