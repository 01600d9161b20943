/*
 * Checks SplashActivity, the home screen. Online, against the test server, it must store the
 * fetched meta data as JSON under the "meta_data" preference, list three sponsored apps, open a
 * tapped app's link with ACTION_VIEW and open the editor from its start button. Offline, it builds
 * the list from the stored JSON alone.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.util.AppUtils;
import com.t.shirt.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeStoresMetaDataListsSponsoredAppsAndOpensEditor() throws Exception {
        TestSupport.startServer();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView apps = home.findViewById(R.id.list_sponsored_apps);
        // Waiting for three rows first means the stored meta data is read only after the list is
        // filled; the Gson parse then exposes the category, background and sponsored-app lists.
        TestSupport.idleUntil(() -> apps.getChildCount() == 3, 10000);
        MetaDataCategory meta = new Gson().fromJson(AppUtils.getPreferenceString(home, "meta_data", ""), MetaDataCategory.class);
        assertEquals("Friendship", meta.shayariCategoryDataArrayList.get(1).name);
        assertEquals(2, meta.shayariBackgroundDataArrayList.get(0).images.size());
        // The icon in row 1 is tapped only once its drawable has loaded; the started link must be
        // the second sponsored app's app_link.
        ImageView icon = apps.getChildAt(1).findViewById(R.id.img_sponsore_apps);
        TestSupport.idleUntil(() -> icon.getDrawable() != null, 10000);

        icon.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(meta.sponsoredAppDataArrayList.get(1).app_link, store.getDataString());
        // A tap made through tapBeforeLayout must start nothing, so getNextStartedActivity stays
        // null.
        TestSupport.tapBeforeLayout(icon);
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.btn_start_editor).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineHomeShowsStoredAppsAndStillOpensEditor() {
        Context app = RuntimeEnvironment.getApplication();
        // Minimal stored JSON: status code 1 and one sponsored app with a link, and nothing else.
        AppUtils.setPreference(app, "meta_data", "{\"statuscode\":1,\"sponsoredAppDataArrayList\":[{\"app_link\":\"x\"}]}");
        // A null active network makes the device look offline, so the list's single row can come
        // only from the stored preference.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.list_sponsored_apps)).getAdapter().getItemCount());
        home.findViewById(R.id.btn_start_editor).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
