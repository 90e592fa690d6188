package me.pritenia.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.MD5Util;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

/**
 * Base of the app's tests: one backend stand-in on a free local port for the whole run, set as the
 * app's server address before any screen reads it.
 */
public abstract class AppTest {

    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("pritenia.server", "http://127.0.0.1:" + SERVER.getPort());
    }

    /** The stand-in's address, which the app's server setting points at. */
    protected static String base() {
        return "http://127.0.0.1:" + SERVER.getPort();
    }

    /** The seeded user of the stand-in's data.json. */
    protected static final String PHONE = "13800000000";

    /** Each test starts logged out: AppState outlives a test inside Robolectric's sandbox. */
    @Before
    public void loggedOut() {
        AppState.getInstance().user = null;
    }

    /** Logs the seeded user in through the app's own LoginEngine, as the login screen does. */
    protected static User login() throws Exception {
        LoginEngine.login(PHONE, MD5Util.MD5for10("123456"), new CallBack<User>() {
            public void onSuccess(User data) {
            }

            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitUntil(() -> AppState.getInstance().user != null);
        return AppState.getInstance().user;
    }

    /** With the server at a newer version, trigger makes the app offer it in the 版本升级 dialog. */
    protected static void assertNewVersionOffered(Runnable trigger) throws Exception {
        SERVER.setVersion(2, "新版本上线了", "/download/app2.apk");
        try {
            trigger.run();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
            assertEquals("新版本上线了", shadowOf(dialog).getMessage().toString());
        } finally {
            SERVER.setVersion(1, "发现新版本，修复了一些问题", "/download/app.apk");
        }
    }

    /** Waits for an engine call's answer; an error fails the test with the server's message. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Consumer<CallBack<T>> call) throws Exception {
        final Object[] got = new Object[2];
        call.accept(new CallBack<T>() {
            public void onSuccess(T data) {
                got[0] = data;
                got[1] = true;
            }

            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitUntil(() -> got[1] != null);
        return (T) got[0];
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view showing this text in the dialog. */
    protected static void choose(Dialog dialog, String item) {
        withText(dialog.getWindow().getDecorView(), item).performClick();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    protected static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    protected static View row(ListView lv, int item) {
        return lv.getAdapter().getView(item + lv.getHeaderViewsCount(), null, lv);
    }

    /** The text of view id in each row. */
    protected static List<String> texts(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) {
            l.add(((TextView) row(lv, i).findViewById(id)).getText().toString().trim());
        }
        return l;
    }

    protected static Intent started(Activity screen, Class<?> c) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the engines' pool threads answer and runs what they post to the main thread, until done holds. */
    protected static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
