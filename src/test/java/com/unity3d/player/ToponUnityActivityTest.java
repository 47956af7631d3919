/*
 * Robolectric tests that start the package's launcher activity and check its first-run privacy
 * consent dialog: its text and buttons, that Back leaves it open, that accepting stores a flag in
 * the "base" preferences so later launches skip it, and that rejecting kills the process and
 * stores nothing. Each test goes through launch(), reads the newest dialog from Robolectric's
 * shadows, and presses buttons through click().
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ToponUnityActivityTest {
    /**
     * Robolectric resets the application between tests, so preferences and the list of shown
     * dialogs start empty and each test's first launch counts as fresh.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the activity the way Android does: from the package's launcher entry. */
    private Activity launch() throws Exception {
        // The activity is resolved from the manifest's launcher entry rather than named directly;
        // without such an entry the intent is null and this throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so a dialog shown in any of them exists by the
        // time get() returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SharedPreferences base() {
        return context.getSharedPreferences("base", Context.MODE_PRIVATE);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main-looper work that the click queued, such as the dismissal, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshLaunchShowsTheConsentDialogThatBackCannotClose() throws Exception {
        // Proves that the launcher entry points at this activity.
        assertEquals("com.unity3d.player/.ToponUnityActivity",
                launch().getComponentName().flattenToShortString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("隐私协议", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith("【无限列车】隐私政策\n"));
        assertTrue(message.contains("legal/privacy-policy\n①第三方SDK：友盟+统计\n"));
        assertTrue(message.endsWith("客服QQ：123456789\n"));
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is still showing after Back, so it cannot be cancelled.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void acceptStoresConsentAndLaterLaunchesShowNoDialog() throws Exception {
        Activity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // The default of true means a missing key fails this check; only a stored false passes.
        assertFalse(base().getBoolean("isFirstStart", true));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        launch();
        // Shown dialogs add up across the test, so a count of 1 means the second launch showed
        // none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rejectKillsTheProcessStoresNothingAndAsksAgain() throws Exception {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);

        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(dialog.isShowing());
        // contains() is used so that storing any value, even true, fails.
        assertFalse(base().contains("isFirstStart"));

        launch();
        // One dialog from each launch.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
