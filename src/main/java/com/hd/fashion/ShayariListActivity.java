/*
 * One activity serves two sources: the local database for the favourites id, or a POST request
 * whose ShayariResponseHandler fills the list once the answer arrives. Both paths end in
 * showShayari, which hides the progress bar and sets the empty text. Adapter clicks go to
 * onShayariAction, which reads the row's ShayariData from the clicked view's tag and picks the
 * action by view id. The one database helper is used for listing favourites, for marking server
 * rows and for toggling. onDestroy cancels any pending request before closing that helper.
 */
package com.hd.fashion;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.google.gson.Gson;
import com.hd.fashion.adapter.ShayariAdapter;
import com.hd.fashion.api.RequestHelper;
import com.hd.fashion.db.ShayariDbHelper;
import com.hd.fashion.helper.MessageHelper;
import com.hd.fashion.util.AppLogger;
import com.hd.fashion.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.t.shirt.photo.editor.R;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Lists the shayari of "category_id" from the server, or the favourites kept in the local database
 * when the id is "-999". A tap on a row or its edit button returns the shayari's plain text as
 * "shayari_path"; the other buttons copy it, share it (chooser, WhatsApp, Twitter, Instagram) or
 * toggle it as a favourite.
 */
public class ShayariListActivity extends LocalBaseActivity {

    /**
     * This sentinel category id selects the local favourites instead of a server request.
     */
    private static final String FAVOURITES_ID = "-999";

    private String logTag = getClass().getSimpleName();
    private ShayariDbHelper dbHelper = new ShayariDbHelper(getActivity());
    private MessageHelper messageHelper = new MessageHelper();
    private ShayariAdapter adapter;
    private TextView emptyText;
    private View progressBar;
    /**
     * The client is kept so that onDestroy can cancel a request still running.
     */
    private AsyncHttpClient apiRequest;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shayari_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        categoryId = getIntent().getStringExtra("category_id");
        // parent_id is only logged; nothing else here reads it.
        AppLogger.logDebug(logTag, "category_id:" + categoryId + " parent_id:" + getIntent().getStringExtra("parent_id"));

        emptyText = (TextView) findViewById(R.id.txt_no_shayari);
        progressBar = findViewById(R.id.progress_shayari_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_shayari);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShayariAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new ShayariAdapter.ShayariActionListener() {
            @Override
            public void onItemAction(int position, View v) {
                // The position is ignored; the row's data travels as the view's tag.
                onShayariAction(v);
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
            loadBannerAd();
            scheduleProcessAdCheck();
        }

        // Favourites come from the local database, so they show even offline and never go to the
        // server.
        if (FAVOURITES_ID.equals(categoryId)) {
            ((TextView) findViewById(R.id.txt_shayari_list_title)).setText(R.string.title_favourite_shayari);
            showShayari(dbHelper.getFavourites());
        } else if (AppUtils.isNetworkAvailable(getActivity())) {
            requestShayari();
        } else {
            // Offline, an empty list hides the progress bar and shows the empty text before the
            // dialog explains why.
            showShayari(new ArrayList<ShayariData>());
            permissionHelper.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /** Asks the server for the category's shayari; ShayariResponseHandler lists them. */
    private void requestShayari() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            apiRequest = new AsyncHttpClient();
            AppUtils.configureHttpClient(getActivity(), apiRequest, true);
            // The handler is an inner class, so its callbacks use this activity's dbHelper and
            // showShayari.
            apiRequest.post(getActivity(), RequestHelper.getShayariListUrl(getActivity()),
                    RequestHelper.getShayariListParams(getActivity(), categoryId), new ShayariResponseHandler());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** Fills the list; the empty text shows exactly when there is nothing to list. */
    private void showShayari(ArrayList<ShayariData> shayari) {
        progressBar.setVisibility(View.GONE);
        // For example, a server answer with zero rows shows the empty text, and one with three
        // rows hides it.
        emptyText.setVisibility(shayari.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setItems(shayari);
    }

    /** The action is told by the clicked view; every view carries its row's ShayariData as tag. */
    private void onShayariAction(View v) {
        // A view without a ShayariData tag is ignored rather than failing the cast.
        if (!(v.getTag() instanceof ShayariData)) {
            return;
        }
        ShayariData shayari = (ShayariData) v.getTag();
        // The text is converted once and used by every action below; for example "<b>Dil</b> "
        // becomes "Dil".
        String text = plainText(shayari.title);
        try {
            int id = v.getId();
            // A tap on the row and a tap on the edit button both return the same text to the
            // editor.
            if (id == R.id.lay_my_shayari || id == R.id.img_edit_shayari) {
                Intent intent = new Intent();
                intent.putExtra("shayari_path", text);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (id == R.id.img_copy_to_clipboard) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled with the app name.
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
                messageHelper.showMessage(getActivity(), getString(R.string.msg_shayari_copied));
            } else if (id == R.id.img_share) {
                startActivity(Intent.createChooser(textIntent(text), getString(R.string.title_share_shayari)));
            } else if (id == R.id.img_share_whatup) {
                shareWithApp(text, "com.whatsapp", R.string.name_whatsapp);
            } else if (id == R.id.img_share_twitter) {
                shareWithApp(text, "com.twitter.android", R.string.name_twitter);
            } else if (id == R.id.img_share_instagram) {
                shareWithApp(text, "com.instagram.android", R.string.name_instagram);
            } else if (id == R.id.img_favourite) {
                // The flag is flipped on the row's object first, and then the stored state and the
                // icon follow the new value.
                shayari.is_favourite = !shayari.is_favourite;
                dbHelper.setFavourite(shayari, shayari.is_favourite);
                ((ImageView) v).setImageResource(shayari.is_favourite
                        ? R.drawable.icon_ideas_favourites_active : R.drawable.icon_ideas_favourites);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** The shayari without its HTML markup, as the editor's text sticker takes it. */
    private static String plainText(String html) {
        if (html == null) {
            return "";
        }
        // From Android N on, the flagged fromHtml is called, since the one-argument form is
        // deprecated there; legacy mode keeps the older block spacing.
        CharSequence text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
        // Block tags can leave newlines at the ends, and trim removes them.
        return text.toString().trim();
    }

    /**
     * This plain-text send intent is built for both the chooser and the single-app shares.
     */
    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** Sends the text to one app, or says that the app is not installed. */
    private void shareWithApp(String text, String packageName, int appName) {
        Intent intent = textIntent(text);
        // setPackage narrows the intent to one app, and resolveActivity returns null when that app
        // is missing or can't take text.
        intent.setPackage(packageName);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            // The message names the app, using the format string's argument.
            messageHelper.showMessage(getActivity(), getString(R.string.msg_app_not_installed, getString(appName)));
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (apiRequest != null) {
                // The pending request is stopped first, because its handler would otherwise fill
                // views and query the database of a closed screen.
                apiRequest.cancelRequests(getActivity(), true);
            }
            adapter.clear();
            // The database closes after the request is cancelled, since onSuccess calls
            // isFavourite.
            dbHelper.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Only statuscode 1 lists shayari, each marked when it is a favourite; another status or a
     * failed request shows the empty text.
     */
    private class ShayariResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            ArrayList<ShayariData> shayari = new ArrayList<>();
            try {
                // A null body throws here; the catch leaves the list empty, and it is still shown.
                String json = new String(responseBody, "UTF-8");
                AppLogger.logDebug(logTag, "response:" + json);
                ShayariDataList list = new Gson().fromJson(json, ShayariDataList.class);
                // Rows appear only when the answer parses, carries statuscode 1 and holds a list;
                // any other answer gives an empty list.
                if (list != null && list.statuscode == 1 && list.shayariDatas != null) {
                    for (ShayariData data : list.shayariDatas) {
                        // Each server row's favourite flag is looked up in the local database by
                        // id, so its icon starts in the right state.
                        data.is_favourite = dbHelper.isFavourite(data.id);
                        shayari.add(data);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            // This runs after any parse failure too, so the progress bar always hides once an
            // answer arrives.
            showShayari(shayari);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AppLogger.logDebug(logTag, "error:" + statusCode + " " + error);
            // A failed request gives the same empty state as an empty answer.
            showShayari(new ArrayList<ShayariData>());
        }
    }
}
