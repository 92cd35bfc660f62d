/*
 * Robolectric tests that build each activity in-process through create, start and resume with
 * setup(), then check what it left behind: the id stored under "id" in the "pref_1" preferences,
 * the contents of its views, or the intent it handed to startActivity. Screen changes are read
 * from the shadow's record of started intents and never shown. The splash and profile tests share
 * the "pref_1" preferences file and its "id" key with the app.
 */
package raras.natura.enfermedades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees the next
     * one. If nothing was started it gives null, and this line then fails with a
     * NullPointerException rather than an assertion.
     */
    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashStoresAnEightDigitIdAndOpensHome() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // A missing id reads as the default 0, which fails the range below. The range accepts
        // exactly eight digits, 10000000 through 99999999.
        int id = app.getSharedPreferences("pref_1", Context.MODE_PRIVATE).getInt("id", 0);
        assertTrue(String.valueOf(id), id >= 10000000 && id <= 99999999);

        // The paused main looper runs only the tasks that fall due within these 10 ms. The
        // splash's delayed switch to the home screen must be posted for 10 ms or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(ActivityHome.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachHomeButtonOpensItsScreen() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // These two arrays are paired by index, so they must keep the same length and order.
        // Because each check consumes its intent, one click never sees the previous click's
        // intent.
        int[] buttons = {R.id.btn_alpha, R.id.btn_chat, R.id.btn_perfil, R.id.btn_links};
        Class<?>[] screens = {ActivityAlphabetic.class, ActivityChatHistory.class, ActivityProfile.class,
                ActivityLinks.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(home));
        }
    }

    @Test
    public void alphabeticListIsSortedFromAToZ() {
        ListView list = Robolectric.buildActivity(ActivityAlphabetic.class).setup().get().findViewById(R.id.list);
        // Equal counts mean the adapter neither adds nor drops any of the resource's entries.
        assertEquals(app.getResources().getStringArray(R.array.diseases).length, list.getCount());
        for (int i = 1; i < list.getCount(); i++) {
            String before = (String) list.getItemAtPosition(i - 1);
            // The strict "< 0" also rejects two entries that differ only in case: "abc" followed
            // by "ABC" compares as 0 and fails.
            assertTrue(before.compareToIgnoreCase((String) list.getItemAtPosition(i)) < 0);
        }
    }

    @Test
    public void profileShowsTheStoredId() {
        // commit() writes before returning, so the activity's onCreate already reads 12345678.
        app.getSharedPreferences("pref_1", Context.MODE_PRIVATE).edit().putInt("id", 12345678).commit();
        TextView userId = Robolectric.buildActivity(ActivityProfile.class).setup().get().findViewById(R.id.tv_user_id);
        assertTrue(userId.getText().toString().contains("12345678"));
    }

    @Test
    public void tappingALinkOpensIt() {
        ActivityLinks links = Robolectric.buildActivity(ActivityLinks.class).setup().get();
        ListView list = links.findViewById(R.id.list);
        // Position 1 and id 1 pick the second row, and a null view is enough for the click
        // listener. The intent's data must equal the second "links" entry.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getResources().getStringArray(R.array.links)[1], view.getDataString());
    }
}
