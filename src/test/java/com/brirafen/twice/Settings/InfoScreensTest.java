/*
 * Robolectric tests that open the FAQ, settings and permission guide screens from MainActivity and
 * check their texts, web pages and back behaviour. The FAQ and settings tests click a left-menu
 * row, take the intent main started for that screen and build the screen from it. The guide tests
 * use startWithSettingsDownload and waitForGuide. They put a stadium in the preferences before
 * main starts, accept its alert and wait for main to start the guide for a result. Agreement state
 * saved in GeneralHelper's preferences by the first start decides, within the same test, what a
 * second start opens.
 */
package com.brirafen.twice.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brirafen.twice.Base.Constants;
import com.brirafen.twice.FAQ.FAQActivity;
import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Permission.PermissionGuideActivity;
import com.brirafen.twice.R;
import com.brirafen.twice.StickTestBase;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The FAQ, settings and permission guide screens, each reached from the app's start. */
public class InfoScreensTest extends StickTestBase {

    /**
     * Casts the found view to TextView, so a missing id or a view without text fails the test with
     * an exception rather than an assertion.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String version(Activity a) throws Exception {
        // The installed version name, used as the expected value wherever a screen shows the app
        // version.
        return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
    }

    /** Takes started-for-result intents of main until one for cls (the splash start comes first). */
    private static IntentForResult started(Activity main, Class<?> cls) {
        IntentForResult r;
        // Each call removes one pending start-for-result, so starts skipped on the way to a match
        // are gone for later lookups.
        while ((r = shadowOf(main).getNextStartedActivityForResult()) != null) {
            // Matches on the target component's class name only; the request code is checked by
            // the callers.
            if (cls.getName().equals(r.intent.getComponent().getClassName())) {
                return r;
            }
        }
        // Reached when no pending start-for-result is for cls; the last guide test relies on this
        // null.
        return null;
    }

    private static void clickButton(Activity a, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText can also return views that are not buttons but show the same text,
        // such as labels, so the loop below clicks the first Button only.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
                return;
            }
        }
        // Fails the test with the searched text when no Button shows it.
        throw new AssertionError("no button " + a.getString(textId));
    }

    @Test
    public void faqShowsTextsAndVersionAndBackCloses() throws Exception {
        MainActivity main = startMain();
        // Row 5 of the left menu is the FAQ entry; menuClick also runs the looper once so the
        // start is recorded.
        menuClick(main, 5);
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, nextStarted(main)).setup().get();

        assertEquals(main.getString(R.string.kSTRING_LEFT_FAQ), text(faq, R.id.faq_navititleview));
        assertEquals(main.getString(R.string.kSTRING_FAQ_INFO1), text(faq, R.id.faq_subtitleview1));
        assertEquals(main.getString(R.string.kSTRING_FAQ_INFO2), text(faq, R.id.faq_subtitleview2));
        assertEquals(main.getString(R.string.kSTRING_FAQ_INFO3), text(faq, R.id.faq_subtitleview3));
        // Only the trailing space and version name are checked; whatever label precedes them is
        // not.
        assertTrue(text(faq, R.id.faq_version).endsWith(" " + version(faq)));

        faq.findViewById(R.id.back_button).performClick();
        // The back button finishes the FAQ screen instead of hiding a view inside it.
        assertTrue(faq.isFinishing());
    }

    @Test
    public void settingsShowsVersionOpenSourceListAndPermissionGuide() throws Exception {
        MainActivity main = startMain();
        // Row 6 opens settings, which main starts for a result.
        menuClick(main, 6);
        // started skips earlier for-result starts such as the splash until it reaches
        // SettingsActivity.
        IntentForResult r = started(main, SettingsActivity.class);
        assertEquals(12, r.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, r.intent).setup().get();
        // Expected label is the option text, one space, then the version name, e.g. "<option>
        // 1.2.3".
        assertEquals(main.getString(R.string.kSTRING_VERSION_OPTION) + " " + version(main), text(settings, R.id.app_version));

        View openSource = settings.findViewById(R.id.opensource_webview_layout);
        // The open-source list stays hidden until its button is pressed.
        assertEquals(View.GONE, openSource.getVisibility());
        clickButton(settings, R.string.kSTRING_SETTING_OPENSOURCE_LIST);
        assertEquals(View.VISIBLE, openSource.getVisibility());
        // The WebView shadow records the last URL passed to it.
        String url = shadowOf((WebView) settings.findViewById(R.id.opensource_webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/aos_open_source.html", url);
        // The URL the screen loaded is the same one GeneralHelper reports.
        assertEquals(GeneralHelper.from(main).getOpenSourceListUrl(), url);
        // AssetManager.open throws if the page is not packaged, so this proves the URL points at a
        // real asset.
        assertNotNull(settings.getAssets().open("html/aos_open_source.html"));
        // Back while the list is showing only hides it; the screen stays open.
        settings.onBackPressed();
        assertEquals(View.GONE, openSource.getVisibility());
        assertFalse(settings.isFinishing());

        clickButton(settings, R.string.kSTRING_SETTING_PERMISSION_GUIDE);
        // Settings starts the guide itself, so the start is taken from the settings shadow, not
        // from main.
        IntentForResult guide = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PermissionGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(Constants.RESULT_ACTIVITY_PERMISSION_GUIDE, guide.requestCode);

        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Starts the app with a saved stadium and accepts it, which downloads the settings. */
    private MainActivity startWithSettingsDownload() {
        // Written to the application's preferences before main starts, so main finds a saved
        // stadium at once.
        GeneralHelper helper = GeneralHelper.from(RuntimeEnvironment.getApplication());
        helper.setSelectConcertStadiumName("Sample Dome Seoul");
        helper.setSelectConcertStadiumServerAddr(Constants.FRONT_SERVER);
        MainActivity main = startMain();
        // 3000 ms of app time covers the splash, which StartUpTest sees finishing by 2900 ms.
        idle(3000);
        // The saved stadium is offered in an alert titled with its name; accepting it triggers the
        // settings download.
        assertEquals("Sample Dome Seoul", shadowOf(latestAlert()).getTitle().toString());
        clickPositive(latestAlert());
        return main;
    }

    private PermissionGuideActivity waitForGuide(MainActivity main) {
        // One-element array so the lambda can hand the matched start back out.
        IntentForResult[] r = new IntentForResult[1];
        // Each poll calls started, which also drops non-matching starts while the download is
        // still running.
        assertTrue(waitFor(() -> (r[0] = started(main, PermissionGuideActivity.class)) != null, WAIT));
        assertEquals(Constants.RESULT_ACTIVITY_PERMISSION_GUIDE, r[0].requestCode);
        return Robolectric.buildActivity(PermissionGuideActivity.class, r[0].intent).setup().get();
    }

    private static String guideUrl(PermissionGuideActivity guide) {
        return shadowOf((WebView) guide.findViewById(R.id.guide_webview)).getLastLoadedUrl();
    }

    @Test
    public void permissionGuideAgreedOnceThenPermissionCheck() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the network location provider off, the permission check after the guide raises the
        // location-settings alert checked at the end.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity main = startWithSettingsDownload();
        PermissionGuideActivity guide = waitForGuide(main);
        // The test runs under the default locale, which selects the English guide page.
        assertEquals("file:///android_asset/html/aos_access_right_eng.html", guideUrl(guide));
        assertNotNull(guide.getAssets().open("html/aos_access_right_eng.html"));

        guide.findViewById(R.id.guide_done).performClick();
        assertTrue(guide.isFinishing());
        // Pressing done finishes the guide with RESULT_OK for main's onActivityResult.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        GeneralHelper helper = GeneralHelper.from(main);
        // Agreement is stored as 1, together with the server's guide version as the locally agreed
        // one.
        assertEquals(1, helper.getAgreeLocalPermissionGuide());
        assertEquals(helper.getServerPermissionGuideVersion(), helper.getLocalPermissionGuideVersion());

        // Next start: the settings download goes to the permission check, not the guide.
        MainActivity next = startWithSettingsDownload();
        // The location-settings alert shows that the second start went on to the permission check.
        String locationOff = main.getString(R.string.kSTRING_LOCATION_SOURCE_SETTINGS_INFO);
        assertTrue(waitFor(() -> locationOff.equals(shadowOf(latestAlert()).getMessage().toString()), WAIT));
        // No guide start was queued for the second MainActivity.
        assertEquals(null, started(next, PermissionGuideActivity.class));
    }

    @Test
    public void guideAgreedForAnotherVersionOpensAgainInPhoneLanguage() {
        Locale saved = Locale.getDefault();
        // The default locale is global to the sandbox, so it is restored in finally for the tests
        // that follow.
        Locale.setDefault(Locale.KOREAN);
        try {
            GeneralHelper helper = GeneralHelper.from(RuntimeEnvironment.getApplication());
            // Agreed, but for version 0.9, which differs from the server's version, so the guide
            // is shown again.
            helper.setAgreeLocalPermissionGuide(1);
            helper.setLocalPermissionGuideVersion("0.9");

            PermissionGuideActivity guide = waitForGuide(startWithSettingsDownload());
            // Under the Korean default locale the Korean page is chosen.
            assertEquals("file:///android_asset/html/aos_access_right_kor.html", guideUrl(guide));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
