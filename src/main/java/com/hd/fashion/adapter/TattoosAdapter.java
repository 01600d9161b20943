/*
 * Shows tattoo images given as path strings, loading each one through the ImageLoader passed to
 * the constructor. setPaths fills the list. Each bind clears the row's old image, shows its
 * progress bar and starts an asynchronous load that hides the bar when it ends. Tapping an image
 * passes the path at that row to the TattoosClickListener registered with setClickListener.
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

public class TattoosAdapter extends RecyclerView.Adapter {

	public interface TattoosClickListener {
		public void onTattooClick(String tattoo_path);
	}

	private TattoosClickListener clickListener;

	/**
	 * Log tag built from the runtime class name, used for the debug line printed on each bind.
	 */
	private String tag = getClass().getSimpleName();

	private ArrayList<String> paths = new ArrayList<String>();
	private ImageLoader imageLoader;

	public TattoosAdapter(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public TattoosViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_tattoos, parent, false);
		return new TattoosViewHolder(view);
	}

	public void clear() {
		paths.clear();
		notifyDataSetChanged();
	}

	/**
	 * Clears and then copies. If the copy throws, for example on a null list, the error is logged
	 * and notifyDataSetChanged is not reached.
	 */
	public void setPaths(ArrayList<String> paths) {
		try {
			this.paths.clear();
			this.paths.addAll(paths);
			notifyDataSetChanged();
		} catch (Exception e) {
			AppLogger.logError(e);
		}
	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	public void bindTattoo(final TattoosViewHolder holder, int position) {
		try {
			// A recycled holder still holds the last tattoo it showed. Clearing both the resource
			// and the bitmap keeps that image from showing while the new path loads.
			holder.image.setImageResource(0);
			holder.image.setImageBitmap(null);
			holder.progressBar.setVisibility(View.VISIBLE);
			AppLogger.logDebug(tag, "tattoos_path:" + paths.get(position));
			// The load is asynchronous. The failed, complete and cancelled callbacks all hide the
			// progress bar, so it stays visible only while the load is still running.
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

	public void setClickListener(TattoosClickListener listener) {
		clickListener = listener;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it stays with the row's place in the list and does not follow
		// the path if the list changes.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTattoo((TattoosViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * The image is the only clickable view. The progress bar is toggled by the loading callbacks.
	 */
	class TattoosViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private ProgressBar progressBar;

		TattoosViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.img_tattoos);
			image.setOnClickListener(onClickListener);
			progressBar = itemView.findViewById(R.id.progress_bar_tattoos);
		}

		/**
		 * Created as a field initialiser right after super(itemView), so it exists before the
		 * constructor body attaches it to the image.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// getAdapterPosition returns NO_POSITION (-1) for a holder not tied to a current
				// row. Skipping that case keeps paths.get(-1) from being called, and the path is
				// read at click time from the current list.
				if (pos != RecyclerView.NO_POSITION && TattoosAdapter.this.clickListener != null) {
					TattoosAdapter.this.clickListener.onTattooClick(paths.get(pos));
				}
			}
		};
	}
}
