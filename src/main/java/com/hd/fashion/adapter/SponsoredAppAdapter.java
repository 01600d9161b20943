/*
 * Shows sponsored apps as a set of icons. setApps copies the SponsoredAppData entries in, and each
 * row loads its app_icon_url into an ImageView through the ImageLoader passed to the constructor.
 * Tapping an icon passes that app's data to the SponsoredAppClickListener registered with
 * setClickListener.
 */
package com.hd.fashion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.objects.SponsoredAppData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

public class SponsoredAppAdapter extends RecyclerView.Adapter {

	public interface SponsoredAppClickListener {
		public void onAppClick(SponsoredAppData app);
	}

	private SponsoredAppClickListener clickListener;
	private ArrayList<SponsoredAppData> apps = new ArrayList<SponsoredAppData>();
	private ImageLoader imageLoader;

	public SponsoredAppAdapter(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public SponsoredAppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_sponsore, parent, false);
		return new SponsoredAppViewHolder(view);
	}

	public void clear() {
		apps.clear();
		notifyDataSetChanged();
	}

	/**
	 * Copies into the adapter's own list and then redraws everything, so later edits to the
	 * caller's list are not shown until the next call.
	 */
	public void setApps(ArrayList<SponsoredAppData> apps) {
		this.apps.clear();
		this.apps.addAll(apps);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	/**
	 * Exceptions, such as from an out-of-range position, are not caught here and reach
	 * RecyclerView. The image is set when the loader's load finishes.
	 */
	public void bindApp(SponsoredAppViewHolder holder, int position) {
		imageLoader.displayImage(apps.get(position).app_icon_url, holder.icon);
	}

	public void setClickListener(SponsoredAppClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when entries move.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindApp((SponsoredAppViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	class SponsoredAppViewHolder extends RecyclerView.ViewHolder {
		private ImageView icon;

		private SponsoredAppViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.img_sponsore_apps);
			icon.setOnClickListener(onClickListener);
		}

		/**
		 * Initialised right after super(itemView), so it already exists when the constructor
		 * attaches it to the icon.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// Reading apps at click time gives the entry now at that position. The NO_POSITION
				// (-1) check avoids apps.get(-1) on a holder that is being removed.
				if (pos != RecyclerView.NO_POSITION && SponsoredAppAdapter.this.clickListener != null) {
					SponsoredAppAdapter.this.clickListener.onAppClick(apps.get(pos));
				}
			}
		};
	}
}
