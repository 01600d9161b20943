/*
 * Shows stickers given as image path strings and loads each one asynchronously with the
 * ImageLoader passed to the constructor. setStickers fills the list. Binding resets the row's
 * image, shows its progress bar and starts a load whose end callbacks hide the bar. A tap on a
 * sticker sends its path string to the StickerClickListener registered with setClickListener.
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

public class StickerAdapter extends RecyclerView.Adapter {

	public interface StickerClickListener {
		public void onStickerClick(String sticker_path);
	}

	private StickerClickListener clickListener;

	/**
	 * Log tag from the runtime class name, used by the debug line that prints each bound path.
	 */
	private String tag = getClass().getSimpleName();

	private ArrayList<String> stickers = new ArrayList<String>();
	private ImageLoader imageLoader;

	public StickerAdapter(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public StickerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_sticker, parent, false);
		return new StickerViewHolder(view);
	}

	public void clear() {
		stickers.clear();
		notifyDataSetChanged();
	}

	/**
	 * notifyDataSetChanged sits outside the try, so it runs even when addAll fails, for example on
	 * a null list. The view then redraws from the list as it stands after clear, which is empty.
	 */
	public void setStickers(ArrayList<String> stickers) {
		try {
			this.stickers.clear();
			this.stickers.addAll(stickers);
		} catch (Exception e) {
			AppLogger.logError(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return stickers.size();
	}

	public void bindSticker(final StickerViewHolder holder, int position) {
		try {
			// Resetting both the resource and the bitmap clears whatever a recycled holder showed
			// before, so an old sticker does not appear under the new position while the load is
			// pending.
			holder.image.setImageResource(0);
			holder.image.setImageBitmap(null);
			holder.progressBar.setVisibility(View.VISIBLE);
			AppLogger.logDebug(tag, "sticker_path:" + stickers.get(position));
			// The progress bar hides on failure, completion or cancellation, so it only stays
			// visible while a load is still in progress.
			imageLoader.displayImage(stickers.get(position), holder.image, new ImageLoadingListener() {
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

	public void setClickListener(StickerClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so it does not follow a sticker when the list changes.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindSticker((StickerViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * The image carries the click handler, and the progress bar is only toggled by the loading
	 * callbacks.
	 */
	class StickerViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private ProgressBar progressBar;

		private StickerViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.img_sticker);
			image.setOnClickListener(onClickListener);
			progressBar = itemView.findViewById(R.id.progress_bar_sticker);
		}

		/**
		 * Runs as a field initialiser right after super(itemView), so it is non-null when the
		 * constructor attaches it to the image.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// Skips NO_POSITION (-1), which getAdapterPosition returns for a holder no longer
				// tied to a row, so stickers.get(-1) is never called.
				if (pos != RecyclerView.NO_POSITION && StickerAdapter.this.clickListener != null) {
					StickerAdapter.this.clickListener.onStickerClick(stickers.get(pos));
				}
			}
		};
	}
}
