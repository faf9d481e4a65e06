/*
 * Robolectric tests of SkinActivity, the member skin chooser reached from the left menu. They
 * cover the download of every member's profile and background image, the pager's starting page and
 * its wrap-around at both ends, and a download that fails on one image. The pager has 11
 * positions. Positions 1 to 9 are the members, and the saved skin index is the position minus one.
 * Positions 0 and 10 jump on to 9 and 1. Images are compared through the colour of the stub
 * bitmaps.
 */
package com.brirafen.twice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirafen.twice.Helper.GeneralHelper;
import com.brirafen.twice.Main.MainActivity;
import com.brirafen.twice.Skin.SkinActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The skin screen from the left menu, its start and wrap rules and a failed download. */
public class SkinTest extends TestBase {

    /** Colour of an image view's bitmap (the stub images are solid), 0 when it shows none. */
    static int colour(ImageView view) {
        // Reads pixel (1,1), which stands for the whole image because the stub images are
        // single-coloured; any drawable that is not a BitmapDrawable, including none, gives 0.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private SkinActivity buildSkin() {
        // Built without an intent, as the tests that start the screen directly need.
        return Robolectric.buildActivity(SkinActivity.class).setup().get();
    }

    /** A move that settles on position: frames are drawn (computeScroll) until the scroll ends. */
    private void settle(ViewPager pager, int position) {
        pager.setCurrentItem(position, true);
        // 40 steps of 16 ms give 640 ms of app time, and each step advances the pager's scroller
        // by hand so the smooth scroll and its page-change handling can finish.
        for (int i = 0; i < 40; i++) {
            idle(16);
            pager.computeScroll();
        }
    }

    @Test
    public void skinMenuDownloadsMembersAndDoneShowsMemberOnMain() {
        MainActivity main = startMain();
        GeneralHelper helper = GeneralHelper.from(main);
        // Main's start sets the skin-download flag; the skin screen clears it after a full
        // download.
        assertTrue(waitFor(helper::getSkinDownload, WAIT));

        ((ListView) main.findViewById(R.id.left_listview)).performItemClick(null, 1, 1);
        Intent intent = nextStarted(main);
        assertEquals(SkinActivity.class.getName(), intent.getComponent().getClassName());
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, intent).setup().get();

        // The download thread may already be done here: its progress text tells that it ran.
        View dim = skin.findViewById(R.id.skin_dim_layout);
        assertTrue(waitFor(() -> dim.getVisibility() == View.GONE, WAIT));
        // The progress text ends at nine of nine members, which also shows the download ran even
        // if it was over before this check.
        assertEquals("9 / 9", ((TextView) skin.findViewById(R.id.skin_progresstitleview)).getText().toString());
        assertFalse(helper.getSkinDownload());
        for (int i = 1; i <= 9; i++) {
            assertTrue(new File(main.getFilesDir(), "member" + i + "_profile.png").exists());
            assertTrue(new File(main.getFilesDir(), "member" + i + "_background.png").exists());
        }

        // Position 3 is the third member, shown with its downloaded profile image.
        ViewPager pager = skin.findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        // idle(0) runs the posted layout work so the pager creates its page views for position 3.
        idle(0);
        ImageView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View cell = pager.getChildAt(i);
            // Pages are found by title, because the pager's children are not indexed by position.
            if (((TextView) cell.findViewById(R.id.skin_cell_titleview)).getText().toString().equals(skin.getString(R.string.kSTRING_MEMBER_2))) {
                page = cell.findViewById(R.id.skin_imageView);
            }
        }
        // Effectively final copy for the lambda below.
        ImageView thirdPage = page;
        assertTrue(waitFor(() -> colour(thirdPage) == 0xffe6c814, WAIT));

        skin.findViewById(R.id.skin_donebutton).performClick();
        assertTrue(skin.isFinishing());
        // Position 3 is saved as skin index 2 (position minus one).
        assertEquals(2, helper.getCurrentSkinIdx());

        // Pausing and resuming main makes it show the chosen member's background.
        mainController.pause().resume();
        ImageView background = main.findViewById(R.id.main_bg_imageview);
        assertTrue(waitFor(() -> colour(background) == 0xff73640a, WAIT));
    }

    @Test
    public void startsAtSavedSkinAndWrapsAroundAtBothEnds() {
        GeneralHelper helper = GeneralHelper.from(RuntimeEnvironment.getApplication());
        ViewPager pager = buildSkin().findViewById(R.id.viewpager);
        // With no saved index, the pager starts at position 1.
        assertEquals(1, pager.getCurrentItem()); // 100, the main background: the first member

        helper.setCurrentSkinIdx(8);
        SkinActivity skin = buildSkin();
        pager = skin.findViewById(R.id.viewpager);
        // Saved index 8 gives position 9, the last member.
        assertEquals(9, pager.getCurrentItem());

        settle(pager, 10);
        // Settling on the trailing extra page 10 moves on to the first member at position 1.
        assertEquals(1, pager.getCurrentItem());
        settle(pager, 0);
        // Settling on the leading extra page 0 moves on to the last member at position 9.
        assertEquals(9, pager.getCurrentItem());

        // doDone is called directly with a null view and saves position 9 as index 8.
        skin.doDone(null);
        assertEquals(8, helper.getCurrentSkinIdx());
    }

    @Test
    public void failedImageDownloadKeepsFlagAndStillShowsMembers() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String skins = new String(Files.readAllBytes(Paths.get("stubs/server/data/api/v1/skins/search/currentVersion.json")));
        // A cached skin list identical to the stub server's, except that member1's background
        // points at gone.png, which fails to download.
        Files.write(new File(files, "skin_version.json").toPath(),
                skins.replace("\"backgroundPath\": \"member1_background.png\"", "\"backgroundPath\": \"gone.png\"").getBytes());
        GeneralHelper helper = GeneralHelper.from(RuntimeEnvironment.getApplication());
        // With the flag set, the new screen downloads the images on creation.
        helper.setSkinDownload(true);

        SkinActivity skin = buildSkin();
        View dim = skin.findViewById(R.id.skin_dim_layout);
        assertTrue(waitFor(() -> dim.getVisibility() == View.GONE, WAIT));

        assertEquals(skin.getString(R.string.kSTRING_ALERT_FAILED_NETWORK), shadowOf(latestAlert()).getMessage().toString());
        // After the failure the flag is still set, so a later visit tries again, and no member1
        // background file was written.
        assertTrue(helper.getSkinDownload());
        assertFalse(new File(files, "member1_background.png").exists());
        ViewPager pager = skin.findViewById(R.id.viewpager);
        // The pager still offers all 11 positions and builds pages despite the missing image.
        assertEquals(11, pager.getAdapter().getCount());
        assertTrue(((ViewGroup) pager).getChildCount() > 0);
    }
}
