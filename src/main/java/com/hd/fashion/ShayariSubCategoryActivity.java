/*
 * Shows the sub categories of the "parent_id" passed in the launching intent. A CacheLoadTask
 * first reads rows for that parent from ShayariDbHelper in the background. Only when none are
 * cached does it post a server request. SubCategoryResponseHandler stores the reply text in
 * responseBody, and ResponseParseTask then parses it, writes each category to the database and
 * fills subCategories. showSubCategories toggles the empty message and gives the list to the
 * adapter. subCategories, responseBody and progressDialog are shared by these tasks and the
 * handler. Tapping a row opens ShayariListActivity, and a returned "shayari_path" is forwarded to
 * this activity's caller.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariCategoryDataList;
import com.google.gson.Gson;
import com.hd.fashion.adapter.ShayariCategoryAdapter;
import com.hd.fashion.api.RequestHelper;
import com.hd.fashion.db.ShayariDbHelper;
import com.hd.fashion.drawable.ProgressDrawable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariSubCategoryActivity extends LocalBaseActivity
{
	private RecyclerView recyclerView;
	private ShayariCategoryAdapter adapter;
	/**
	 * Made visible only when a load ends with no sub categories.
	 */
	private TextView emptyText;

	private String parentId;
	/**
	 * Written by SubCategoryResponseHandler.onSuccess and read by ResponseParseTask. If it is null
	 * or empty, parsing adds nothing.
	 */
	private String responseBody;
	private Type responseType;
	private ShayariCategoryDataList responseData;
	/**
	 * Kept so that an earlier request can be cancelled before a new one starts and again in
	 * onDestroy.
	 */
	private AsyncHttpClient apiRequest;
	/**
	 * Created lazily on the first showProgress(true) and reused after that.
	 */
	private Dialog progressDialog;
	private String logTag = getClass().getSimpleName();
	private ShayariDbHelper dbHelper = new ShayariDbHelper(getActivity());
	private ArrayList<ShayariCategoryData> subCategories = new ArrayList<>();

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shayari_sub_category);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().hide();
		}

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id"))
		{
			parentId = getIntent().getExtras().getString("parent_id");
		}
		else
		{
			// finish only schedules closing. The rest of onCreate still runs, with parentId null.
			finish();
		}

		emptyText = (TextView) findViewById(R.id.txt_no_shayari_sub_category);
		emptyText.setVisibility(View.GONE);

		recyclerView = (RecyclerView) findViewById(R.id.list_shayari_sub_category);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new ShayariCategoryAdapter(getActivity());
		recyclerView.setAdapter(adapter);

		adapter.setClickListener(new ShayariCategoryAdapter.ShayariCategoryClickListener()
		{
			@Override public void onCategoryClick(ShayariCategoryData shayariCategoryData)
			{
				if (shayariCategoryData != null)
				{
					if (AppUtils.isNetworkAvailable(getActivity()))
					{
						try
						{
							Intent intent = new Intent(getActivity(), ShayariListActivity.class);
							intent.putExtra("category_id", shayariCategoryData.id);
							// Both ids are forwarded so the list screen knows the parent as well
							// as the chosen category.
							intent.putExtra("parent_id", parentId);
							startActivityForResultWithAd(getActivity(), intent, 888);
						}
						catch (Exception e)
						{
							AppLogger.logException(e);
						}
					}
					else
					{
						permissionHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
					}
				}
			}
		});

		if (AppUtils.isNetworkAvailable(getActivity()))
		{
			loadBannerAd();
			scheduleProcessAdCheck();
		}

		// Runs after the click listener is set, so rows shown from the cache are clickable at
		// once.
		loadSubCategories();
	}

	private void loadSubCategories()
	{
		try
		{
			// Cleared before the cache load appends rows, so calling this again cannot duplicate
			// entries.
			subCategories.clear();

			new CacheLoadTask().execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * true builds a non-cancelable, title-less dialog once, with a transparent window, a "loading"
	 * message and a ProgressDrawable spinner, and shows it. false cancels and hides it. Failures
	 * are only logged.
	 */
	private void showProgress(boolean isShow)
	{
		if (isShow)
		{
			try
			{
				if (progressDialog == null)
				{
					progressDialog = new Dialog(getActivity());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);

					Window window = progressDialog.getWindow();
					if (window != null)
					{
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						TextView textView = (TextView) window.findViewById(R.id.txt_message);
						textView.setText(getString(R.string.loading));
						ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.custom_progress);
						progressBar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}

				// Both task onPreExecute methods and the handler's onStart call this, so an
				// already visible dialog is not shown again.
				if (!progressDialog.isShowing())
				{
					progressDialog.show();
				}
			}
			catch (Exception e)
			{
				try
				{
					AppLogger.logException(e);
				}
				catch (Exception ex)
				{
					AppLogger.logException(ex);
				}
			}
		}
		else
		{
			try
			{
				if (progressDialog != null)
				{
					progressDialog.cancel();
					progressDialog.hide();
				}
			}
			catch (Exception e)
			{
				try
				{
					AppLogger.logException(e);
				}
				catch (Exception ex)
				{
					AppLogger.logException(ex);
				}
			}
		}
	}

	/**
	 * Cancels any request still in flight and posts a fresh one to the sub category URL for
	 * parentId. SubCategoryResponseHandler handles the reply. Without network it only shows an
	 * alert. showSubCategories is not reached on that path, so the empty message stays hidden.
	 */
	private void requestSubCategories()
	{
		if (AppUtils.isNetworkAvailable(getActivity()))
		{
			try
			{
				RequestParams requestParams = RequestHelper.getSubCategoryParams(getActivity(), parentId);

				if (apiRequest != null)
				{
					apiRequest.cancelRequests(getActivity(), true);
				}

				apiRequest = new AsyncHttpClient();
				AppUtils.configureHttpClient(getActivity(), apiRequest, true);
				apiRequest.post(getActivity(), RequestHelper.getSubCategoryUrl(getActivity()), requestParams, new SubCategoryResponseHandler());
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}
		else
		{
			permissionHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
		}
	}

	/**
	 * Visibility is changed only when it differs from the wanted state. The adapter receives the
	 * list either way, empty or not.
	 */
	private void showSubCategories()
	{

		if (subCategories != null && subCategories.size() > 0)
		{
			if (emptyText.getVisibility() == View.VISIBLE)
			{
				emptyText.setVisibility(View.GONE);
			}
		}
		else
		{
			if (emptyText.getVisibility() == View.GONE)
			{
				emptyText.setVisibility(View.VISIBLE);
			}
		}

		adapter.setCategories(subCategories);
	}

	/**
	 * Forwards a non-empty "shayari_path" from a request-888 RESULT_OK to this activity's caller
	 * and finishes. Any other result leaves the screen open.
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
	 * Cancels the network request and dismisses the dialog before the shared data and the
	 * RecyclerView are cleared.
	 */
	@Override public void onDestroy()
	{
		try
		{
			if (apiRequest != null)
			{
				apiRequest.cancelRequests(getActivity(), true);
			}
			showProgress(false);
			responseBody = null;
			responseType = null;
			responseData = null;
			subCategories.clear();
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

	/**
	 * Parses the server reply off the main thread. Rows are replaced only when statuscode is 1 and
	 * the list is non-empty. Otherwise subCategories keeps its current, empty contents and the
	 * empty message appears. Example: a reply with 5 categories gives 5 insertCategory calls under
	 * parentId and 5 rows shown.
	 */
	@SuppressLint("StaticFieldLeak") private class ResponseParseTask extends AsyncTask<Void, Void, Void>
	{
		@Override protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(true);
		}

		@Override protected Void doInBackground(Void... voids)
		{
			try
			{
				if (responseBody != null && responseBody.length() > 0)
				{
					AppLogger.logDebug(logTag, "response:" + responseBody);
					responseType = new TypeToken<ShayariCategoryDataList>()
					{
					}.getType();

					responseData = new Gson().fromJson(responseBody, responseType);
					if (responseData != null && responseData.statuscode == 1)
					{
						if (responseData.shayariCategoryDatas != null && !responseData.shayariCategoryDatas.isEmpty())
						{
							// Clears the list before refilling, so a repeated parse shows each
							// server row once.
							subCategories.clear();
							for (int i = 0; i < responseData.shayariCategoryDatas.size(); i++)
							{
								// Each server row is cached under parentId, so the next visit is
								// served by CacheLoadTask without a request.
								dbHelper.insertCategory(responseData.shayariCategoryDatas.get(i), parentId);

								subCategories.add(responseData.shayariCategoryDatas.get(i));
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}

			return null;
		}

		@Override protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			showProgress(false);

			showSubCategories();
		}
	}

	/**
	 * Reads cached rows for parentId on a background thread. onPostExecute shows them, or falls
	 * back to the server when none exist.
	 */
	@SuppressLint("StaticFieldLeak") private class CacheLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(true);
		}

		@Override protected Void doInBackground(Void... voids)
		{
			try
			{
				subCategories.addAll(dbHelper.getCategories(parentId));
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}

			return null;
		}

		@Override protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			showProgress(false);

			// nothing cached yet: fetch the sub categories from the server
			if (subCategories.size() > 0)
			{
				showSubCategories();
			}
			else
			{
				requestSubCategories();
			}
		}
	}

	/**
	 * onStart shows progress, onSuccess stores the UTF-8 body, and onFinish starts parsing.
	 * AsyncHttpResponseHandler calls onFinish after success and after failure alike.
	 */
	private class SubCategoryResponseHandler extends AsyncHttpResponseHandler
	{
		@Override public void onStart()
		{
			super.onStart();
			showProgress(true);
		}

		@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			try
			{
				ShayariSubCategoryActivity.this.responseBody = new String(responseBody, "UTF-8");

				if (ShayariSubCategoryActivity.this.responseBody.length() > 0)
				{
					AppLogger.logDebug(logTag, "ShayariSubCategoryResponseHandler response:" + ShayariSubCategoryActivity.this.responseBody);
				}
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}

		@Override public void onFinish()
		{
			super.onFinish();

			// After a failure this still runs. responseBody then keeps its earlier value, null on
			// a first request, so parsing adds nothing and the empty message is shown.
			new ResponseParseTask().execute();
		}

		@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			try
			{
				AppLogger.logDebug(logTag, "error:" + error.getMessage());
				// Hides progress at once. The parse task started from onFinish shows it again
				// briefly.
				showProgress(false);
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}
	}
}
