/*
 * Lists StickerCategoryData entries as tappable titles. setCategories copies the entries in, and
 * bindCategory shows each category_name parsed as HTML in the typeface from AppUtils. A tap on a
 * title passes the category currently at that row to the StickerCategoryClickListener registered
 * with setClickListener.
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

import com.android.objects.StickerCategoryData;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

public class StickerCategoryAdapter extends RecyclerView.Adapter {

	public interface StickerCategoryClickListener {
		public void onCategoryClick(StickerCategoryData category);
	}

	private StickerCategoryClickListener clickListener;
	private ArrayList<StickerCategoryData> categories = new ArrayList<StickerCategoryData>();
	private Activity activity;

	public StickerCategoryAdapter(Activity activity) {
		this.activity = activity;
	}

	public StickerCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_sticker_category, parent, false);
		return new StickerCategoryViewHolder(view);
	}

	public void clear() {
		categories.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces the adapter's own list with a copy of the argument. Later edits to the argument are
	 * not seen until this is called again.
	 */
	public void setCategories(ArrayList<StickerCategoryData> categories) {
		this.categories.clear();
		this.categories.addAll(categories);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public void bindCategory(StickerCategoryViewHolder holder, int position) {
		try {
			// Uses the flags overload of Html.fromHtml on API 24 (N) and above, and the
			// single-argument form on older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.title.setText(Html.fromHtml(categories.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.title.setText(Html.fromHtml(categories.get(position).category_name));
			}
			holder.title.setTypeface(AppUtils.getTypeface(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setClickListener(StickerCategoryClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is tied to a row's place in the list and not to the
		// category itself.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCategory((StickerCategoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	class StickerCategoryViewHolder extends RecyclerView.ViewHolder {
		private TextView title;

		private StickerCategoryViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.txt_sticker_category);
			title.setOnClickListener(onClickListener);
		}

		/**
		 * This field initialiser runs after super(itemView) and before the constructor's remaining
		 * statements, so the title gets a non-null listener.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// The NO_POSITION guard stops a tap on a detached holder from calling
				// categories.get(-1). The category is read at click time, so the listener always
				// gets the current entry at that row.
				if (pos != RecyclerView.NO_POSITION && StickerCategoryAdapter.this.clickListener != null) {
					StickerCategoryAdapter.this.clickListener.onCategoryClick(categories.get(pos));
				}
			}
		};
	}
}
