/*
 * Binds a list of DataModel to recycled rows of item_dessert_2, filling the title, description,
 * background colour, check box state and a Glide image. Row clicks and check-box clicks go to the
 * ItemListener with the item, its current position, the context and the activity.
 */
package com.telratro.gssainteviviane.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.model.DataModel;

import java.util.List;

/** The rows of a list of DataModel: image, title, description and check box. */
public class DessertAdapter_2 extends RecyclerView.Adapter<DessertAdapter_2.ViewHolder> {
    private final Activity activity;
    private final Context context;
    /**
     * Held by reference, so changes to the caller's list show only after the adapter is notified.
     */
    private final List<DataModel> items;
    private final ItemListener listener;

    public interface ItemListener {
        void onItemClick(View v, DataModel obj, int position, Context context, Activity activity);

        void onCheckBoxClick(View v, DataModel obj, int position, Context context, Activity activity);

        void onCheckBoxClick_1(View v, DataModel obj, int position, Context context, Activity activity);
    }

    public DessertAdapter_2(Activity activity, Context context, List<DataModel> items, ItemListener listener) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Caches the row's views so binding does not search the layout each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, desc;
        final CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_item);
            title = view.findViewById(R.id.txt_title);
            desc = view.findViewById(R.id.txt_desc);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dessert_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DataModel item = items.get(position);
        holder.title.setText(item.LABEL_ITEM_LEVL_1);
        holder.desc.setText(item.LABEL_ITEM_LEVL_2);
        // COLOR_ITEM must be a colour string that Color.parseColor accepts, such as #RRGGBB, or
        // binding throws.
        holder.itemView.setBackgroundColor(Color.parseColor(item.COLOR_ITEM));
        // GONE also frees the box's space in the row.
        holder.checkBox.setVisibility(item.SHOW_CHECKBOX ? View.VISIBLE : View.GONE);
        holder.checkBox.setEnabled(item.ENABLE_CHECKBOX);
        holder.checkBox.setChecked(true);
        // The placeholder resource shows while the URL loads or when it fails.
        Glide.with(context).load(item.IMAGE_URL_ITEM).placeholder(item.IMAGE_SRC_ITEM).into(holder.image);
        // getAdapterPosition is read at click time, so the position stays current after moves; it
        // is -1 (NO_POSITION) for a row being removed.
        holder.itemView.setOnClickListener(v ->
                listener.onItemClick(v, item, holder.getAdapterPosition(), context, activity));
        // The whole row view is passed as v, not the check box.
        holder.checkBox.setOnClickListener(v ->
                listener.onCheckBoxClick(holder.itemView, item, holder.getAdapterPosition(), context, activity));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
