/*
 * Builds the main screen under Robolectric and checks that its four tabs, looked up by tag, show
 * the expected names in their indicator views. It then takes the splash screen that the main
 * screen starts during setup, runs it, and advances the main looper's clock five seconds to see
 * the splash close on its own.
 */
package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import me.pritenia.pritenia.activity.MainActivity;
import me.pritenia.pritenia.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsFourTabsAndASplashThatClosesItself() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabhost = (TabHost) main.findViewById(android.R.id.tabhost);
        String[] tags = {"homeTab", "classifysTab", "shoppingCartTab", "userTab"};
        String[] names = {"首页", "分类", "购物车", "个人中心"};
        for (int i = 0; i < 4; i++) {
            View indicator = shadowOf(shadowOf(tabhost).getSpecByTag(tags[i])).getIndicatorAsView();
            assertEquals(names[i], ((TextView) indicator.findViewById(R.id.tab_item_name)).getText().toString());
        }
        // This is read from the main screen's shadow with no click, so the splash intent must be
        // started during setup itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // Robolectric's main looper runs delayed posts only as its clock advances, so five seconds
        // is the most time the splash is given to finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
    }
}
