/*
 * Checks the app as built rather than one feature: the progress dialog each activity base keeps,
 * the single launcher activity, that every layout file inflates under AppTheme, and that two
 * images differ from the colour behind them. Layout and image files are read by path under
 * src/main/res, resolved against the test run's working directory. AppTestBase's set-up runs
 * before each test, so app is a fresh application each time.
 */
package com.wellenia.myvirtualfleet;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.wellenia.myvirtualfleet.activities.AvailabilityStatusFormActivity;
import com.wellenia.myvirtualfleet.activities.MyVirtualFleetFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** The build's result: the manifest's launcher starts with its sign-in form, and every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends AppTestBase {

    /** A screen on the fragment-activity base, as the app's subclasses would be. */
    public static class PlainScreen extends MyVirtualFleetFragmentActivity {
    }

    /**
     * showProgress with any text and showProgressDialog put up the same CustomProgressDialog. Two
     * shows followed by one hide must leave none showing, and a show after a hide must bring one
     * back.
     */
    @Test
    public void eachBaseKeepsOneProgressDialogThatShowsAgain() {
        ActivityController<PlainScreen> controller = Robolectric.buildActivity(PlainScreen.class).setup();
        PlainScreen plain = controller.get();
        // The pause and resume cycle comes first, so the dialog is shown after the screen has been
        // through onPause.
        controller.pause().resume();
        plain.showProgressDialog();
        assertEquals(1, progressShowing());
        plain.showProgress(" ");
        plain.hideProgress();
        assertEquals(0, progressShowing());

        // The same checks on a real form screen, with two text shows before a single hide.
        AvailabilityStatusFormActivity form = Robolectric.buildActivity(AvailabilityStatusFormActivity.class).setup().get();
        form.showProgress(" ");
        form.showProgress(" ");
        form.hideProgress();
        assertEquals(0, progressShowing());
        form.showProgressDialog();
        assertEquals(1, progressShowing());
    }

    @Test
    public void theManifestsLauncherShowsTheSignInForm() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity in the app's own package may answer MAIN with LAUNCHER; it is built
        // from its manifest class name with that launch intent and must show the sign-in fields.
        assertEquals(1, launchers.size());
        Activity launcher = Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), main).setup().get();
        assertNotNull(launcher.findViewById(R.id.username));
        assertNotNull(launcher.findViewById(R.id.password));
        assertNotNull(launcher.findViewById(R.id.login_btn));
    }

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        // File.list gives null for a missing folder; more than 20 names guards against a
        // near-empty listing.
        String[] layouts = new File("src/main/res/layout").list();
        assertTrue(layouts.length > 20);
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            // Each file name without .xml must exist as a field of R.layout, or
            // NoSuchFieldException fails the test. Inflating against a FrameLayout parent without
            // attaching gives the root its layout parameters.
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, inflater.inflate(id, new FrameLayout(app), false));
        }
    }

    /** How far the centre pixel of an image in src/main/res is from a colour: the channels' differences added up. */
    private static int distance(String image, int colour) throws Exception {
        BufferedImage read = ImageIO.read(new File("src/main/res/" + image));
        int pixel = read.getRGB(read.getWidth() / 2, read.getHeight() / 2);
        int sum = 0;
        // Shifts of 0, 8 and 16 take the blue, green and red bytes, leaving alpha out. A black
        // centre pixel against white gives 255 + 255 + 255 = 765.
        for (int shift = 0; shift <= 16; shift += 8) {
            sum += Math.abs((pixel >> shift & 0xFF) - (colour >> shift & 0xFF));
        }
        return sum;
    }

    @Test
    public void placeholderArtShowsAgainstWhatIsBehindIt() throws Exception {
        // the drawer header's image on the header's colour; the folder on the white POD list
        assertTrue(distance("mipmap/ic_launcher.png", app.getColor(R.color.colorPrimary)) > 150);
        // A sum above 150 counts as standing out; for example, 60 in each channel gives 180.
        assertTrue(distance("drawable/white_folder.png", app.getColor(R.color.white)) > 150);
    }
}
