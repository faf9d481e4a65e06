/*
 * Robolectric tests of the app's first moments. The first starts MainActivity and checks its
 * disconnected title, custom font and seven menu rows. It then follows the splash MainActivity
 * started: the splash shows the version, is finishing after 2900 ms of app time, and 100 ms later
 * the stadium choice lists the stub schedule's three stadiums. The second shows that a stored app
 * version different from the installed one makes main delete cached files and store the new
 * version.
 */
package com.brirafen.twice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Splash.SplashActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app starts, shows its main screen and splash, then the stadium choice. */
public class StartUpTest extends TestBase {

    @Test
    public void startShowsMainScreenSplashThenStadiumChoice() throws Exception {
        MainActivity main = startMain();

        TextView controlTitle = main.findViewById(R.id.main_controltitleview);
        assertEquals(main.getString(R.string.kSTRING_CONTROL_DISCONNECTED), controlTitle.getText().toString());
        assertNotNull(controlTitle.getTypeface());
        // A typeface other than the platform default shows the title uses the app's own font.
        assertTrue(controlTitle.getTypeface() != Typeface.DEFAULT);
        assertEquals(7, ((ListView) main.findViewById(R.id.left_listview)).getAdapter().getCount());

        // The first recorded start of main is the splash.
        Intent splashIntent = nextStarted(main);
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals(version, ((TextView) splash.findViewById(R.id.splash_subtitleview)).getText().toString());

        // After 2900 ms of app time the splash is finishing and no alert has appeared yet.
        idle(2900);
        assertTrue(splash.isFinishing());
        assertNull(latestAlert());

        idle(100);
        // The stadium choice appears only after further app time and the stub server's answer.
        assertTrue(waitFor(() -> latestAlert() != null, WAIT));
        String text = dialogText(latestAlert());
        // The dialog text starts with the select prompt as title and then holds one line per
        // stadium.
        assertTrue(text, text.startsWith(main.getString(R.string.kSTRING_STADIUM_SELECT)));
        for (String name : new String[] {"Sample Dome Seoul", "Sample Arena Tokyo", "Sample Stadium Osaka"}) {
            assertTrue(text, text.contains(name));
        }
    }

    @Test
    public void newAppVersionDropsCachedFiles() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A stale cached current.json plus an older stored version than the installed one.
        Files.write(new File(files, "current.json").toPath(), "{\"id\":\"old\"}".getBytes());
        GeneralHelper.from(RuntimeEnvironment.getApplication()).setLastAppVersionCheck("0.0.0-old");

        MainActivity main = startMain();

        // On the version change main deletes current.json.
        assertFalse(new File(files, "current.json").exists());
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The installed version is stored, so the next start keeps the cache.
        assertEquals(version, GeneralHelper.from(main).getLastAppVersionCheck());
    }
}
