/*
 * Robolectric test of the main toolbar menu. It registers a plain-text share target in the shadow
 * package manager, starts the app with a location fix, then fires the share, Facebook, settings
 * and search items and checks the intent each one starts. Share and Facebook launches are read
 * from the application's queue of started activities. Settings and search are read from the
 * activity's for-result queue together with their request codes. The application queue is emptied
 * after startup, so the first read is the share intent.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;

import com.bradetia.my.stationalert.view.MainActivity;
import com.bradetia.my.stationalert.view.SearchActivity;
import com.bradetia.my.stationalert.view.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuSharesAppOpensFacebookSettingsAndSearch() throws Exception {
        AppHost host = new AppHost();
        // An app that takes plain text, to share the app through.
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // An implicit activity intent matches only filters that carry CATEGORY_DEFAULT. Without it
        // the share provider would list no app, and getItem(0) would fail.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(target, filter);
        MainActivity main = host.start();
        host.fix(3.1343, 101.6866);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The loop has an empty body; it just drains whatever the app started while launching.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
        }

        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
        // ShareActionProvider fills the submenu it is given with the apps that resolve its intent.
        // A throwaway MenuBuilder submenu receives them, and performing item 0 launches the one
        // registered target.
        SubMenu apps = new MenuBuilder(main).addSubMenu("share");
        provider.onPrepareSubMenu(apps);
        apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(target, share.getComponent());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's store link in square brackets.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" [https://play.google.com/store/apps/details?id=com.bradetia.my.stationalert]"));

        menu.performIdentifierAction(R.id.stationalert_facebook, 0);
        Intent facebook = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // With no Facebook app installed, the item opens the page as an https link.
        assertEquals("https", facebook.getData().getScheme());
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Once com.facebook.katana is installed, the same item wraps that https link in the fb
        // facewebmodal form shown below.
        shadowOf(host.app.getPackageManager()).installPackage(facebookApp);
        menu.performIdentifierAction(R.id.stationalert_facebook, 0);
        Uri page = shadowOf(host.app).getNextStartedActivity().getData();
        assertEquals("fb://facewebmodal/f?href=" + facebook.getData(), page.toString());

        menu.performIdentifierAction(R.id.settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result with request code 100.
        assertEquals(100, settings.requestCode);
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        menu.performIdentifierAction(R.id.search_destination, 0);
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        // Search is started for a result with request code 1003.
        assertEquals(1003, search.requestCode);
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The last fix travels to the search screen as the extras last_latitude and
        // last_longitude, compared here to within 1e-9.
        assertEquals(3.1343, search.intent.getDoubleExtra("last_latitude", 0), 1e-9);
        assertEquals(101.6866, search.intent.getDoubleExtra("last_longitude", 0), 1e-9);
    }
}
