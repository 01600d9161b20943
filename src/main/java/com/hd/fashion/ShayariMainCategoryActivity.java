/*
 * Builds the top-level shayari category list from JSON cached in the "meta_data" preference and
 * shows it in a vertical RecyclerView, with a local favourites entry (id "-999") added after the
 * parsed categories. Tapping favourites opens ShayariListActivity. Tapping any other entry opens
 * ShayariSubCategoryActivity, but only while the network is available. Both launches use request
 * code 888. When a child returns RESULT_OK with a non-empty "shayari_path", this activity sets
 * that path as its own result and finishes, so the chosen path travels back up the chain.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.google.gson.Gson;
import com.hd.fashion.adapter.ShayariCategoryAdapter;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariMainCategoryActivity extends LocalBaseActivity
{
	private RecyclerView recyclerView;
	private ShayariCategoryAdapter adapter;

	private String metaJson;
	private Type metaType;
	private MetaDataCategory metaData;
	private String logTag = getClass().getSimpleName();
	/**
	 * Filled by loadCategories before the adapter exists, then handed to the adapter in onCreate,
	 * and cleared in onDestroy.
	 */
	private ArrayList<ShayariCategoryData> categories = new ArrayList<>();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_main_category);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().hide();
		}

		// Must run before setCategories below, so the list is already complete when the adapter
		// receives it.
		loadCategories();

		recyclerView = (RecyclerView) findViewById(R.id.list_main_category);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new ShayariCategoryAdapter(getActivity());
		recyclerView.setAdapter(adapter);

		adapter.setCategories(categories);
		adapter.setClickListener(new ShayariCategoryAdapter.ShayariCategoryClickListener()
		{
			@Override public void onCategoryClick(ShayariCategoryData shayariCategoryData)
			{
				if (shayariCategoryData != null)
				{
					try
					{
						AppLogger.logDebug(logTag, "shayariCategoryData.id:" + shayariCategoryData.id);
						// "-999" is the local favourites entry, everything else opens its sub categories
						if (shayariCategoryData.id != null && shayariCategoryData.id.equalsIgnoreCase("-999"))
						{
							Intent intent = new Intent(getActivity(), ShayariListActivity.class);
							intent.putExtra("category_id", shayariCategoryData.id);

							// 888 is the only request code onActivityResult handles, so both
							// branches share it and their results come back the same way.
							startActivityForResultWithAd(getActivity(), intent, 888);
						}
						else
						{

							if (AppUtils.isNetworkAvailable(getActivity()))
							{
								Intent intent = new Intent(getActivity(), ShayariSubCategoryActivity.class);
								intent.putExtra("parent_id", shayariCategoryData.id);

								startActivityForResultWithAd(getActivity(), intent, 888);
							}
							else
							{
								// Only sub categories need the network; the favourites entry still
								// opens offline.
								permissionHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
							}
						}
					}
					catch (Exception e)
					{
						AppLogger.logException(e);
					}
				}
			}
		});

		// Ads are requested only when online; the category list itself never depends on this
		// check.
		if (AppUtils.isNetworkAvailable(getActivity()))
		{
			loadNativeAd();
			scheduleProcessAdCheck();
		}
	}

	/**
	 * Parses the cached meta JSON into categories. If the preference is empty, nothing is added,
	 * not even favourites, and the list stays empty. Example: JSON holding 3 categories gives 4
	 * rows, with favourites as the fourth.
	 */
	private void loadCategories()
	{
		metaJson = AppUtils.getPreferenceString(getActivity(), "meta_data", "");
		if (metaJson != null && metaJson.length() > 0)
		{
			AppLogger.logDebug(logTag, "response:" + metaJson);
			metaType = new TypeToken<MetaDataCategory>()
			{
			}.getType();
			metaData = new Gson().fromJson(metaJson, metaType);
			if (metaData != null && metaData.shayariCategoryDataArrayList != null && !metaData.shayariCategoryDataArrayList.isEmpty())
			{
				AppLogger.logDebug(logTag, "shayariCategoryDataArrayList:" + metaData.shayariCategoryDataArrayList.size());
				categories.addAll(metaData.shayariCategoryDataArrayList);
			}

			// Added after the parsed categories so favourites is always the last row. Its id is
			// the one the click handler checks.
			ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
			shayariCategoryData.id = "-999";
			shayariCategoryData.name = getString(R.string.title_favourite_shayari);

			categories.add(shayariCategoryData);
		}
	}

	/**
	 * Passes a picked shayari path back to this activity's caller. Any other code, a cancelled
	 * result or a missing or empty path leaves the activity open.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 888)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path"))
				{
					String shayariFilePath = data.getStringExtra("shayari_path");

					if (shayariFilePath != null && shayariFilePath.length() != 0)
					{
						try
						{
							Intent intent = new Intent();
							intent.putExtra("shayari_path", shayariFilePath);

							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						catch (Exception e)
						{
							AppLogger.logException(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Exceptions during cleanup are only printed, so super.onDestroy always runs.
	 */
	@Override public void onDestroy()
	{
		try
		{
			metaJson = null;
			metaType = null;
			metaData = null;
			categories.clear();
			adapter.clear();
			recyclerView.removeAllViewsInLayout();
			recyclerView.setAdapter(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
