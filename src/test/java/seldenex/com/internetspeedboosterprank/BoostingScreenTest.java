/*
 * Robolectric tests drive BoostingScreen against a local ImageHost. The JVM proxy properties send
 * the app's HTTP requests to that host, so the fetch is timed on a known image size and wait.
 * launch sets up the host and proxy, builds the activity and blocks until the fetch dialog closes.
 * step then advances the paused main-looper clock so the boost timers finish without real waiting.
 * stopHost undoes the host and proxy after each test, so a later test never routes through a
 * closed port.
 */
package seldenex.com.internetspeedboosterprank;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;

import imagehost.ImageHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoostingScreenTest {
    /**
     * Same pattern as the app uses, so expected strings compare exactly, including the missing
     * leading zero for values under 1.
     */
    private static final DecimalFormat DF = new DecimalFormat("#.00");
    private ImageHost host;

    @After
    public void stopHost() throws Exception {
        // host stays null in tests that build the activity directly without launch.
        if (host != null) {
            host.close();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts the image host with an image of the given size (none when 0) and launches the app. */
    private BoostingScreen launch(int imageSize, long waitMillis) throws Exception {
        // The temp file gives a unique path. For size 0 it is deleted, so the host answers 404 and
        // the fetch fails.
        Path image = Files.createTempFile("image", ".jpg");
        if (imageSize > 0) {
            Files.write(image, new byte[imageSize]);
        } else {
            Files.delete(image);
        }
        host = new ImageHost(image, waitMillis);
        // HTTP clients that honour these JVM properties send every request here, whatever URL they
        // ask for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.port()));
        BoostingScreen activity = Robolectric.buildActivity(BoostingScreen.class).setup().get();
        waitForFetch(activity);
        return activity;
    }

    private static void waitForFetch(BoostingScreen activity) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds. Each round idles the main looper so
        // results posted from the fetch thread get handled. The assert below fails the test if the
        // dialog never closes.
        for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(activity.progressDialog.isShowing());
    }

    private static void step(long millis) {
        // idleFor moves the paused Robolectric clock forward and runs every task that falls due in
        // that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean showsUp(BoostingScreen activity) {
        Drawable arrow = activity.btntoast.getBackground();
        // getDrawable returns a new Drawable on each call, so the arrows are compared by constant
        // state rather than by reference.
        return arrow.getConstantState().equals(activity.getDrawable(R.mipmap.up).getConstantState());
    }

    @Test
    public void launchShowsImageSizeOverFetchTime() throws Exception {
        // 100000 bytes sent after a 400 ms wait, so delay is at least 400.
        BoostingScreen activity = launch(100000, 400);

        // The clock runs in milliseconds until the whole image is read, so bytes per ms are KB/s.
        assertTrue(String.valueOf(activity.delay), activity.delay >= 400 && activity.delay < 3000);
        // With delay 500 the speed is 200, shown as "200.00KB/s", and the upload is a quarter of
        // it, "50.00KB/s".
        double speed = 100000 / activity.delay;
        assertEquals(DF.format(speed) + "KB/s", activity.down_speed.getText().toString());
        assertEquals(DF.format(speed / 4) + "KB/s", activity.up_speed.getText().toString());
    }

    @Test
    public void failedFetchShowsZeroAndBoostEndsInTryAgain() throws Exception {
        BoostingScreen activity = launch(0, 0);
        // The failed fetch leaves the speed at 0, which the pattern renders as ".00".
        assertEquals(".00KB/s", activity.down_speed.getText().toString());
        assertEquals(".00KB/s", activity.up_speed.getText().toString());

        activity.boost.performClick();
        waitForFetch(activity);
        // 10 seconds of clock time lets the whole boost run out before its end state is checked.
        step(10000);

        assertEquals("TRY AGAIN", activity.boost.getText().toString());
        assertEquals("0kb/s", activity.down_speed.getText().toString());
        assertEquals(0, activity.progressbar.getProgress());
        assertEquals(0, activity.progress);
    }

    @Test
    public void boostShowsBoostedFiguresThenOpensResult() throws Exception {
        BoostingScreen activity = launch(100000, 400);
        activity.boost.performClick();
        assertEquals("Boosting Speed...", activity.toasttext.getText().toString());
        waitForFetch(activity);

        step(600);
        assertEquals("11%", activity.boost.getText().toString());
        assertFalse(showsUp(activity));
        step(500);
        assertTrue(showsUp(activity));
        step(10000);

        assertEquals("Boosted", activity.boost.getText().toString());
        String toast = activity.toasttext.getText().toString();
        assertTrue(toast, toast.matches("Internet Speed:  Boosted: \\d+%"));
        int boosted = Integer.parseInt(toast.replaceAll("\\D", ""));
        // The boosted percent is expected anywhere from 50 to 90, so only the range and the
        // matching formula are checked.
        assertTrue(boosted >= 50 && boosted <= 90);
        assertEquals(boosted, activity.progressbar.getProgress());
        double speed = 100000 / activity.delay;
        // With speed 200 and boosted 70 the figure is 200 + 200/20*70/10 = 270, shown as
        // "270.00kb/s".
        assertEquals(DF.format(speed + speed / 20 * boosted / 10) + "kb/s",
                activity.down_speed.getText().toString());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets the measured speed, not the boosted figure.
        assertEquals(speed, result.getDoubleExtra("downspeed", 0), 0);

        // A second boost runs the animation again instead of ending at once.
        activity.boost.performClick();
        waitForFetch(activity);
        step(600);
        assertEquals("11%", activity.boost.getText().toString());
        // null because no activity is started within 600 ms of the second boost.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boostWhileOfflineDoesNothing() throws Exception {
        BoostingScreen activity = launch(0, 0);
        // This is the dialog from launch's fetch. The assertSame below proves the offline boost
        // opened no new one.
        Dialog fetchDialog = ShadowDialog.getLatestDialog();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        activity.boost.performClick();
        step(10000);

        assertSame(fetchDialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.layout.getVisibility());
        assertEquals("Boost", activity.boost.getText().toString());
    }

    @Test
    public void launchWithDownspeedShowsBoostedFiguresWithoutFetching() {
        // With 400 the boosted figure is 400 + 400/20*b/10 = 400 + 2b, so boosts from 50 to 90
        // give 500 to 580.
        Intent intent = new Intent().putExtra("downspeed", 400.0);
        BoostingScreen activity = Robolectric.buildActivity(BoostingScreen.class, intent).setup().get();

        // No dialog at all shows the activity skipped the fetch.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Boosted", activity.boost.getText().toString());
        String down = activity.down_speed.getText().toString();
        assertTrue(down, down.endsWith("kb/s"));
        double boosted = Double.parseDouble(down.replace("kb/s", ""));
        assertTrue(down, boosted >= 500 && boosted <= 580);
    }

    @Test
    public void moreAppsOpensDeveloperPage() throws Exception {
        BoostingScreen activity = launch(0, 0);
        shadowOf(activity).clickMenuItem(R.id.moreapps);

        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().contains("developer?id="));
    }

    @Test
    public void shareOffersTheShareText() throws Exception {
        BoostingScreen activity = launch(0, 0);
        shadowOf(activity).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        BoostingScreen activity = launch(0, 0);
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press only counts as a first press
        // again. The third press then falls inside the window and exits.
        step(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
