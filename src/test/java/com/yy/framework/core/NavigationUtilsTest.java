/*
 * Exercises NavigationUtils under Robolectric. Each test registers fake handler activities with
 * the shadow package manager and calls a navigation helper. It then reads what was started from
 * the shadow activity, or checks the error log or the latest toast. Setup points RuntimeContext at
 * the test activity's application, turns debug mode off and clears the shadow log, so each test
 * starts from the same global state. Web fallbacks are captured through an IWebView that appends
 * each URL to the loaded list.
 */
package com.yy.framework.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.yy.base.env.RuntimeContext;
import com.yy.framework.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {
    private Activity act;
    private ShadowActivity sa;
    private ShadowPackageManager pm;
    /**
     * URLs handed to the fake web view, in call order; the fallback test compares the whole list
     * at once.
     */
    private final List<String> loaded = new ArrayList<>();
    /**
     * The method reference implements IWebView's single method, so fallback loads are recorded
     * instead of shown.
     */
    private final NavigationUtils.IWebView web = loaded::add;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        sa = shadowOf(act);
        pm = shadowOf(act.getPackageManager());
        // These are static fields shared across tests, so each test sets them again instead of
        // relying on earlier values.
        RuntimeContext.sApplicationContext = act.getApplicationContext();
        RuntimeContext.sIsDebuggable = false;
        // Clearing here keeps errors() from counting log lines written by earlier tests.
        ShadowLog.clear();
    }

    /**
     * Registers an activity named pkg + ".Main" that answers ACTION_VIEW for the given scheme in
     * the default category, and returns its component for comparison with a started intent. A
     * second call with the same package adds another filter to the same activity, because
     * addActivityIfNotPresent skips the repeat.
     */
    private ComponentName handler(String pkg, String scheme) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme(scheme);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.addIntentFilterForActivity(c, f);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return c;
    }

    /**
     * Counts error-level log entries whose message contains text. For example, three failing
     * starts that each log "start activity exception" give 3.
     */
    private int errors(String text) {
        int n = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            if (l.type == Log.ERROR && l.msg.contains(text)) n++;
        }
        return n;
    }

    @Test
    public void activityOpensAppByUri() {
        handler("com.game", "game");
        assertTrue(NavigationUtils.openAppWithScheme(act, "game://room/7"));
        Intent i = sa.getNextStartedActivity();
        assertEquals("game://room/7", i.getDataString());
        assertEquals(Intent.ACTION_VIEW, i.getAction());
    }

    /**
     * Requires the very same intent object to be started with the given request code, and its
     * start options to carry the expected enter animation resource; plain starts report -1.
     */
    private void assertStarted(Intent i, int code, int enterAnim) {
        ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
        assertSame(i, r.intent);
        assertEquals(code, r.requestCode);
        assertEquals(enterAnim, r.options.getInt("android:activity.animEnterRes"));
    }

    @Test
    public void slideAndFadeStartTheIntentAndLogFailure() {
        Intent a = new Intent("a"), b = new Intent("b"), c = new Intent("c");
        NavigationUtils.slideStartActivity(act, a);
        assertStarted(a, -1, R.anim.activity_slide_in_from_right);
        NavigationUtils.slideStartActivityForResult(act, b, 7);
        assertStarted(b, 7, R.anim.activity_slide_in_from_right);
        NavigationUtils.fadeStartActivity(act, c);
        assertStarted(c, -1, R.anim.activity_fade_in);
        // The application context is not an activity, so these three calls are expected to fail
        // and each log one error, giving the count of 3 below.
        NavigationUtils.slideStartActivity(act.getApplication(), a);
        NavigationUtils.slideStartActivityForResult(act.getApplication(), a, 1);
        NavigationUtils.fadeStartActivity(act.getApplication(), a);
        assertEquals(3, errors("start activity exception"));
    }

    @Test
    public void navToBrowerWrapsViewInChooser() {
        NavigationUtils.navToBrower(act, "https://example.com/");
        Intent i = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent view = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/", view.getDataString());
    }

    private void assertPinned(ComponentName c, String data) {
        Intent i = sa.getNextStartedActivity();
        assertEquals(c, i.getComponent());
        assertEquals(data, i.getDataString());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void opensOnlyTheNamedPackage() {
        ComponentName play = handler("com.android.vending", "market");
        // A second filter on the store activity lets the https home page resolve to it as well.
        handler("com.android.vending", "https");
        handler("com.other", "xyz");
        handler("com.other", "");
        String market = "market://details?id=" + act.getPackageName();
        assertTrue(NavigationUtils.openGooglePlay(act));
        assertPinned(play, market);
        assertTrue(NavigationUtils.openGooglePlayHome(act));
        assertPinned(play, "https://play.google.com/store");
        // Only com.other handles xyz, so a store-pinned open of an xyz URI finds no handler and
        // returns false.
        assertFalse(NavigationUtils.openGooglePlayWithScheme(act, "xyz://a"));
        assertFalse(NavigationUtils.openAppWithScheme(act, "com.other", ""));
        // A null context makes both helpers return false instead of throwing.
        assertFalse(NavigationUtils.openAppWithScheme(null, "com.other", "xyz://a"));
        assertFalse(NavigationUtils.openGooglePlay(null));
        // None of the failing calls above may have started anything.
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void unhandledUriFallsBackToWebUrl() {
        // Intent URI whose scheme has no handler; its percent-encoded browser_fallback_url must
        // reach the web view decoded.
        String intentUri = "intent://p#Intent;scheme=nope;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fa;end";
        assertTrue(NavigationUtils.openAppWithScheme(web, act, intentUri));
        // Without a web view there is nowhere to fall back to, so the call reports false.
        assertFalse(NavigationUtils.openAppWithScheme(null, act, intentUri));
        assertTrue(NavigationUtils.openAppWithScheme(web, act,
                "intent://p#Intent;scheme=xyz;package=com.missing;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fb;end"));
        // The package named in the URI is not installed; this is logged once before the fallback
        // URL is loaded.
        assertEquals(1, errors("no install app com.missing"));
        // A plain URI with a browser_fallback_url query parameter also falls back; the expected
        // list shows the value ending before the ';'.
        assertTrue(NavigationUtils.openAppWithScheme(web, act, "nope://open?browser_fallback_url=https://example.com/page;"));
        assertEquals(List.of("https://example.com/a", "https://example.com/b", "https://example.com/page"), loaded);
        // Fallbacks go only to the web view; no activity is started.
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void startDownloadStartsOrToasts() {
        handler("com.dl", "https");
        NavigationUtils.startDownload(act, "https://example.com/g.apk");
        assertEquals("https://example.com/g.apk", sa.getNextStartedActivity().getDataString());
        // No handler exists for ftp, so nothing starts and the download-failure toast is shown
        // instead.
        NavigationUtils.startDownload(act, "ftp://example.com/g.apk");
        assertNull(sa.getNextStartedActivity());
        assertEquals(act.getString(R.string.download_game_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isInstallAppIgnoresCase() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.app";
        pm.installPackage(p);
        // The installed name is lower case and the query is mixed case, yet it matches.
        assertTrue(NavigationUtils.isInstallApp(act, "COM.Example.App"));
        assertFalse(NavigationUtils.isInstallApp(act, ""));
        assertFalse(NavigationUtils.isInstallApp(act, "com.example.none"));
    }
}
