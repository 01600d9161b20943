/*
 * Shows ShayariCategoryData entries as a list of titles. setCategories copies the entries into the
 * adapter, and bindCategory fills each title from the entry's name parsed as HTML, using the
 * typeface from AppUtils. Tapping a title passes the current entry at that row to the
 * ShayariCategoryClickListener, if one has been set.
 */
package com.hd.fashion.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

public class ShayariCategoryAdapter extends RecyclerView.Adapter {

	public interface ShayariCategoryClickListener {
		void onCategoryClick(ShayariCategoryData categoryData);
	}

	private ShayariCategoryClickListener clickListener;
	/**
	 * Owned by the adapter. clear and setCategories change it in place and then call
	 * notifyDataSetChanged, so the item count and the bound rows stay in step.
	 */
	private ArrayList<ShayariCategoryData> categories = new ArrayList<ShayariCategoryData>();

	private Activity activity;

	public ShayariCategoryAdapter(Activity activity) {
		this.activity = activity;
	}

	public ShayariCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_shayari_category, parent, false);
		return new ShayariCategoryViewHolder(view);
	}

	public void clear() {
		categories.clear();
		notifyDataSetChanged();
	}

	public void setCategories(ArrayList<ShayariCategoryData> categories) {
		this.categories.clear();
		this.categories.addAll(categories);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public void bindCategory(ShayariCategoryViewHolder holder, int position) {
		try {
			// On API 24 and later, the flags overload of Html.fromHtml is used, and older versions
			// fall back to the one-argument call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.title.setText(Html.fromHtml(
						categories.get(position).name, Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.title.setText(Html.fromHtml(categories.get(position).name));
			}
			holder.title.setTypeface(AppUtils.getTypeface(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setClickListener(ShayariCategoryClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// Returns the position as the id, which ties ids to places in the list rather than to
		// entries.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCategory((ShayariCategoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	class ShayariCategoryViewHolder extends RecyclerView.ViewHolder {
		private TextView title;

		private ShayariCategoryViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(com.facebook.ads.R.id.textTitle);
			title.setOnClickListener(onClickListener);
		}

		/**
		 * As a field initialiser, this runs after super(itemView) and before the constructor's own
		 * statements, so it is set before being attached to the title.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// The guard skips taps that arrive when the holder has no current position,
				// because getAdapterPosition then returns NO_POSITION (-1) and categories.get(-1)
				// would throw.
				if (pos != RecyclerView.NO_POSITION && ShayariCategoryAdapter.this.clickListener != null) {
					ShayariCategoryAdapter.this.clickListener.onCategoryClick(categories.get(pos));
				}
			}
		};
	}
}
