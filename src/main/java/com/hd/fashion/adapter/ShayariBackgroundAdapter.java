/*
 * Shows background images given as path strings, loading each one through the ImageLoader passed
 * to the constructor. setPaths fills the list. Binding a row clears its old picture, shows a
 * progress bar and starts an asynchronous load whose callbacks hide the bar again. Tapping an
 * image passes its path string to the BackgroundClickListener registered with setClickListener.
 */
package com.hd.fashion.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.hd.fashion.util.AppLogger;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

public class ShayariBackgroundAdapter extends RecyclerView.Adapter {

	public interface BackgroundClickListener {
		public void onBackgroundClick(String background_path);
	}

	private BackgroundClickListener clickListener;

	/**
	 * Log tag taken from the runtime class name and used by the debug line in bindBackground.
	 */
	private String tag = getClass().getSimpleName();

	private ArrayList<String> paths = new ArrayList<String>();
	private ImageLoader imageLoader;

	public ShayariBackgroundAdapter(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;

	}

	public BackgroundViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_shayari_background, parent, false);
		return new BackgroundViewHolder(view);
	}

	public void clear() {
		try {
			paths.clear();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears and then copies. If the copy throws, for example on a null list, the error is printed
	 * and notifyDataSetChanged is not reached.
	 */
	public void setPaths(ArrayList<String> paths) {
		try {
			this.paths.clear();
			this.paths.addAll(paths);
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	public void bindBackground(final BackgroundViewHolder holder, int position) {
		try {
			// A recycled holder still shows the previous row's picture. Clearing it first stops
			// that image from showing while the new one loads.
			holder.image.setImageResource(0);
			holder.image.setImageBitmap(null);
			holder.progressBar.setVisibility(View.VISIBLE);
			AppLogger.logDebug(tag, "shayari_background_path:" + paths.get(position));
			// The load runs asynchronously. The failed, complete and cancelled callbacks each hide
			// the progress bar, so it stays visible only while a load is pending.
			imageLoader.displayImage(paths.get(position), holder.image, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					holder.progressBar.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}

	public void setClickListener(BackgroundClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it does not stay with a path when the list changes.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindBackground((BackgroundViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Only the image is clickable. The progress bar is kept so the loading callbacks can toggle
	 * it.
	 */
	class BackgroundViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private ProgressBar progressBar;

		BackgroundViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.img_shayari_background);
			image.setOnClickListener(onClickListener);
			progressBar = itemView.findViewById(R.id.progress_bar_shayari_background);
		}

		/**
		 * This initialiser runs right after super(itemView), so the listener exists before the
		 * constructor body attaches it to the image.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// getAdapterPosition returns NO_POSITION (-1) when the holder is not tied to a
				// current row, for example while it is being removed. Skipping that case avoids
				// calling paths.get(-1).
				if (pos != RecyclerView.NO_POSITION && ShayariBackgroundAdapter.this.clickListener != null) {
					ShayariBackgroundAdapter.this.clickListener.onBackgroundClick(paths.get(pos));
				}
			}
		};
	}
}
