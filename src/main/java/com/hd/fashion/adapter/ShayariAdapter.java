/*
 * Shows a list of ShayariData entries in a RecyclerView, with each row showing an HTML-formatted
 * title and a set of action buttons. The owner fills the list with setItems. RecyclerView then
 * calls onCreateViewHolder and onBindViewHolder, which hand off to inflateViewHolder and
 * bindShayari. Every clickable view in a row shares one click handler, which reports the adapter
 * position and the clicked view to the ShayariActionListener registered with setClickListener. The
 * listener can tell the actions apart by the view's id or read the row's data from its tag.
 */
package com.hd.fashion.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

public class ShayariAdapter extends RecyclerView.Adapter {

	/**
	 * Gets both the row position and the exact view that was clicked, because this one callback
	 * serves the row body and all seven buttons.
	 */
	public interface ShayariActionListener {
		void onItemAction(int position, View v);
	}

	private ShayariActionListener clickListener;

	/**
	 * Holds the adapter's own copy of the data. setItems replaces its contents rather than keeping
	 * the caller's list, so later edits to that list appear only after another setItems call.
	 */
	private ArrayList<ShayariData> items = new ArrayList<ShayariData>();

	private Activity activity;

	public ShayariAdapter(Activity activity) {
		this.activity = activity;
	}

	public ShayariViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_shayari, parent, false);
		return new ShayariViewHolder(view);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Clears before copying. A null argument therefore throws from addAll after the old rows are
	 * gone and before notifyDataSetChanged runs.
	 */
	public void setItems(ArrayList<ShayariData> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void bindShayari(ShayariViewHolder holder, int position) {
		try {
			// Stores the bound ShayariData on every clickable view, so a click handler can read
			// the item with v.getTag() instead of looking it up by position.
			holder.layout.setTag(items.get(position));
			holder.copyButton.setTag(items.get(position));
			holder.favouriteButton.setTag(items.get(position));
			holder.shareButton.setTag(items.get(position));
			holder.whatsappButton.setTag(items.get(position));
			holder.twitterButton.setTag(items.get(position));
			holder.instagramButton.setTag(items.get(position));
			holder.editButton.setTag(items.get(position));
			// Html.fromHtml with flags exists only from API 24 (N), so older devices use the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.text.setText(Html.fromHtml(items.get(position).title, Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.text.setText(Html.fromHtml(items.get(position).title));
			}
			holder.text.setTypeface(AppUtils.getTypeface(activity));
			// Both branches set an icon because holders are recycled. Setting only the active icon
			// would leave it showing on rows later bound to non-favourite items.
			if (items.get(position).is_favourite) {
				holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites_active);
			} else {
				holder.favouriteButton.setImageResource(R.drawable.icon_ideas_favourites);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setClickListener(ShayariActionListener listener) {
		clickListener = listener;
	}

	/**
	 * The id equals the position, so a row's id follows its place in the list rather than staying
	 * with its item.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindShayari((ShayariViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Looks up the row's text, layout and seven buttons once, and attaches the same click handler
	 * to the layout and every button.
	 */
	class ShayariViewHolder extends RecyclerView.ViewHolder {
		private TextView text;
		private LinearLayout layout;
		private ImageView whatsappButton, twitterButton, instagramButton, editButton,
				shareButton, favouriteButton, copyButton;

		private ShayariViewHolder(View itemView) {
			super(itemView);
			text = itemView.findViewById(R.id.txt_my_shayari);
			layout = itemView.findViewById(R.id.lay_my_shayari);
			layout.setOnClickListener(onClickListener);
			whatsappButton = itemView.findViewById(R.id.img_share_whatup);
			whatsappButton.setOnClickListener(onClickListener);
			twitterButton = itemView.findViewById(R.id.img_share_twitter);
			twitterButton.setOnClickListener(onClickListener);
			instagramButton = itemView.findViewById(R.id.img_share_instagram);
			instagramButton.setOnClickListener(onClickListener);
			editButton = itemView.findViewById(R.id.img_edit_shayari);
			editButton.setOnClickListener(onClickListener);
			shareButton = itemView.findViewById(R.id.img_share);
			shareButton.setOnClickListener(onClickListener);
			favouriteButton = itemView.findViewById(R.id.img_favourite);
			favouriteButton.setOnClickListener(onClickListener);
			copyButton = itemView.findViewById(R.id.img_copy_to_clipboard);
			copyButton.setOnClickListener(onClickListener);
		}

		/**
		 * This field initialiser runs right after super(itemView) and before the rest of the
		 * constructor body, so it is already non-null when the constructor attaches it to each
		 * view.
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				// The listener is read at click time, so setClickListener may be called before or
				// after rows are bound.
				if (ShayariAdapter.this.clickListener != null) {
					ShayariAdapter.this.clickListener.onItemAction(pos, v);
				}
			}
		};
	}
}
