package com.hd.fashion.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.FilterEffectItem;
import com.hd.fashion.util.AppLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of the effect drawer: each row shows the filter's thumbnail (through the shared
 * ImageLoader) and its name; the selected row is marked. A click selects the row and hands its
 * Filter to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter {

    public interface OnFilterClickListener {
        void onFilterClick(Filter filter);
    }

    private OnFilterClickListener clickListener;

    private String tag = getClass().getSimpleName();

    private ArrayList<FilterEffectItem> items = new ArrayList<FilterEffectItem>();
    private Activity activity;
    private ImageLoader imageLoader;
    private int selectedPosition = 0;

    /** Payload of a change that only moves the selection mark. */
    private static final Object SELECTION = new Object();

    public FilterAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Copies the items into the adapter's own list (the caller's list is not kept) and redraws.
     */
    public void setItems(ArrayList<FilterEffectItem> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the row at the position as selected (0 is the "normal" row).
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Only the two rows change, with a payload so just their mark is redrawn; row positions
        // stay valid for clicks that follow at once.
        notifySelection(previous);
        notifySelection(position);
    }

    private void notifySelection(int position) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position, SELECTION);
        }
    }

    public void setFilterClickListener(OnFilterClickListener listener) {
        clickListener = listener;
    }

    /**
     * Drops the items and the listener; called when the editor is destroyed.
     */
    public void release() {
        items.clear();
        clickListener = null;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindFilter(FilterViewHolder holder, int position) {
        try {
            FilterEffectItem item = items.get(position);
            holder.name.setText(item.filterName);
            holder.image.setContentDescription(item.filterName);
            markSelection(holder, position);
            // A recycled holder still shows its previous thumbnail until the new one loads.
            holder.image.setImageBitmap(null);
            imageLoader.displayImage(item.image, holder.image);
        } catch (Exception e) {
            AppLogger.logError(e);
        }
    }

    private void markSelection(FilterViewHolder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundColor(selected
                ? ContextCompat.getColor(activity, R.color.filter_selected_bg) : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only FilterViewHolder is created, so this cast matches.
        bindFilter((FilterViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A selection-only change keeps the loaded thumbnail and only redraws the mark.
        if (payloads.contains(SELECTION)) {
            markSelection((FilterViewHolder) holder, position);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;

        FilterViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_filter);
            name = itemView.findViewById(R.id.txt_filter_name);
            itemView.setOnClickListener(onClickListener);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedPosition(pos);
                FilterEffectItem item = items.get(pos);
                AppLogger.logDebug(tag, "filter:" + item.filterName);
                // The "normal" item has no Filter; a Filter carrying its name lets the listener
                // recognise it and restore the original picture.
                Filter filter = item.filter != null ? item.filter : new Filter(item.filterName);
                if (clickListener != null) {
                    clickListener.onFilterClick(filter);
                }
            }
        };
    }
}
