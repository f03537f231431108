/*
 * Launches ResultActivity with 2500 KB/s and expects "2.50MB/s", which is 2500/1000 with two
 * decimals. The boost-again button must then start BoostingScreen carrying the same unscaled 2500,
 * matched with zero tolerance.
 */
package seldenex.com.internetspeedboosterprank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    @Test
    public void showsSpeedAndLeadsBackWithIt() {
        Intent intent = new Intent().putExtra("downspeed", 2500.0);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("2.50MB/s", activity.result_speed.getText().toString());

        activity.boost_again.performClick();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostingScreen.class.getName(), back.getComponent().getClassName());
        assertEquals(2500.0, back.getDoubleExtra("downspeed", 0), 0);
    }
}
