/*
 * Lists ShayariBackgroundCategoryData entries as tappable titles. setCategories copies the data
 * in, and bindCategory renders each category_name as HTML in the typeface returned by AppUtils. A
 * tap on a title hands the whole category object to the BackgroundCategoryClickListener registered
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

import com.android.objects.ShayariBackgroundCategoryData;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

public class ShayariBackgroundCategoryAdapter extends RecyclerView.Adapter {

	public interface BackgroundCategoryClickListener {
		public void onCategoryClick(ShayariBackgroundCategoryData category);
	}

	private BackgroundCategoryClickListener clickListener;
	private ArrayList<ShayariBackgroundCategoryData> categories = new ArrayList<ShayariBackgroundCategoryData>();
	private Activity activity;

	public ShayariBackgroundCategoryAdapter(Activity activity) {
		this.activity = activity;
	}

	public BackgroundCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_shayari_background_category, parent, false);
		return new BackgroundCategoryViewHolder(view);
	}

	public void clear() {
		categories.clear();
		notifyDataSetChanged();
	}

	/**
	 * Copies into the adapter's own list, so changes the caller makes to its list afterwards
	 * appear only after another call.
	 */
	public void setCategories(ArrayList<ShayariBackgroundCategoryData> categories) {
		this.categories.clear();
		this.categories.addAll(categories);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public void bindCategory(BackgroundCategoryViewHolder holder, int position) {
		try {
			// The flags overload of Html.fromHtml needs API 24 (N). Earlier versions use the
			// single-argument form.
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

	public void setClickListener(BackgroundCategoryClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so a category's id changes if it moves in the list.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCategory((BackgroundCategoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	class BackgroundCategoryViewHolder extends RecyclerView.ViewHolder {
		private TextView title;

		private BackgroundCategoryViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.txt_shayari_background);
			title.setOnClickListener(onClickListener);
		}

		/**
		 * Created as a field initialiser right after super(itemView), so it is ready when the
		 * constructor body attaches it to the title.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// The category is read from the current list at click time, so the listener gets
				// whatever item is now at that position. The NO_POSITION check keeps
				// categories.get(-1) from being called on a detached holder.
				if (pos != RecyclerView.NO_POSITION && ShayariBackgroundCategoryAdapter.this.clickListener != null) {
					ShayariBackgroundCategoryAdapter.this.clickListener.onCategoryClick(categories.get(pos));
				}
			}
		};
	}
}
