/*
 * Robolectric tests that drive the home, document, settings and camera screens through their
 * lifecycles and check the prompts shown and the Intents started. promptAfter runs the main looper
 * for a set time and returns the latest dialog only if it is a showing AlertDialog. Pairs of calls
 * such as 1100 then 100 ms pin each prompt's delay to a narrow window. Documents, PDFs and camera
 * screens come from the static helpers of PdfJobTest, DocsJobTest and CameraJobTest. The
 * FileProvider cache is cleared before each test. Prefs values, such as "install_time" and
 * "is_shared", carry the prompt state from one step of a test to the next.
 */
package com.dorrotra.camerascanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.prefs.Prefs;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.ui.NineAboutActivity;
import com.dorrotra.camerascanner.ui.NineSettingsActivity;
import com.dorrotra.camerascanner.ui.PermissionRequestingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The prompts and plumbing: the rating prompts on resume, the extras MainActivity hands to
 * IntentDispatcher, the close-all broadcast, and the camera's runtime permissions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromptsJobTest {
    /**
     * One day in milliseconds, used to move "install_time" back.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        PdfJobTest.forgetFileProviderCache();
    }

    /** Runs the main looper for the given time; returns the prompt then on screen, or null. */
    static AlertDialog promptAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an earlier prompt that was already answered, so isShowing is
        // checked to return null in that case.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks one of the prompt's buttons, idles so the dismissal runs, and checks that the prompt
     * closed.
     */
    static void press(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void overOneDayPromptComesOnceADayAfterTheFirstStart() {
        // "install_time" has already been written by the app's start, less than a minute ago.
        long installed = Prefs.getInstance().getLong("install_time", 0L);
        assertTrue(System.currentTimeMillis() - installed < 60000);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // On the first day no prompt appears within 1200 ms.
        assertNull(promptAfter(1200));

        // A day later the app starts again: the first start's time stays.
        Prefs.getInstance().putLong("install_time", installed - DAY);
        app.onCreate();
        assertEquals(installed - DAY, Prefs.getInstance().getLong("install_time", 0L));
        home.pause().resume();
        // Nothing shows by 1100 ms, but a prompt shows by 1200 ms: it appears in that 100 ms
        // window after resume.
        assertNull(promptAfter(1100));
        AlertDialog prompt = promptAfter(100);
        assertEquals(app.getString(R.string.notify_message_over_day), message(prompt));
        press(prompt, DialogInterface.BUTTON_NEGATIVE);

        // After the prompt is declined, neither a new resume nor a fresh MainActivity shows it
        // again.
        home.pause().resume();
        assertNull(promptAfter(1200));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(promptAfter(1200));
    }

    @Test
    public void sharedDocumentBringsTheRatePromptOnResumeWhichOpensTheStorePage() throws Exception {
        ActivityController<NineDocChildrenActivity> doc = PdfJobTest.openDoc(PdfJobTest.makeDoc(1, 300, 200));
        assertNull(promptAfter(1200));
        // Sharing sets "is_shared", which makes the rate prompt appear on the next resume.
        PdfJobTest.createPdf(doc, 1);
        assertTrue(Prefs.getInstance().getBoolean("is_shared", false));

        doc.pause().resume();
        AlertDialog first = promptAfter(1200);
        assertEquals(app.getString(R.string.notify_message_rate), message(first));
        // Turned with the prompt up: the new screen asks again.
        doc.recreate();
        AlertDialog prompt = promptAfter(1200);
        // The new prompt is a different dialog and belongs to the recreated activity, not the old
        // one.
        assertTrue(prompt != first && prompt.getOwnerActivity() == doc.get());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(doc.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens a details Uri built from the app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void ratingPromptAfterACaptureComesOnce() throws Exception {
        // The "show_rating" extra asks the document screen to show the rating prompt after a
        // capture.
        Intent afterCapture = new Intent(app, NineDocChildrenActivity.class)
                .putExtra("doc", DocsJobTest.insertDoc("scan", 1000L, 1).get(0)).putExtra("show_rating", true);
        Robolectric.buildActivity(NineDocChildrenActivity.class, afterCapture).setup();
        // Nothing by 900 ms and a prompt by 1000 ms of setup.
        assertNull(promptAfter(900));
        AlertDialog prompt = promptAfter(100);
        assertEquals(app.getString(R.string.notify_message_rate), message(prompt));
        press(prompt, DialogInterface.BUTTON_NEGATIVE);

        // The same Intent, started again after the decline, shows no prompt.
        Robolectric.buildActivity(NineDocChildrenActivity.class, afterCapture).setup();
        assertNull(promptAfter(1200));
    }

    @Test
    public void startAndNewIntentExtrasOpenTheirScreenOnceEach() {
        // A "target" that starts with "." names an activity relative to the app's package; "id" is
        // passed on to the opened screen.
        Intent push = new Intent(app, MainActivity.class).putExtra("target", ".ui.NineSettingsActivity").putExtra("id", 7);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, push).setup();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NineSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("id", 0));
        // Resuming again starts nothing, so the extras are used only once.
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // A fully qualified class name delivered through onNewIntent is dispatched too.
        home.pause().newIntent(new Intent(app, MainActivity.class).putExtra("target", NineAboutActivity.class.getName())).resume();
        assertEquals(NineAboutActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noExtrasOrAnUnknownTargetOpenNothing() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // An unknown target starts nothing and does not throw.
        home.pause().newIntent(new Intent(app, MainActivity.class).putExtra("target", ".ui.NoSuchActivity")).resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void closeAllBroadcastClosesEveryScreenButHomeWhichDispatchesItsExtras() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity doc = Robolectric.buildActivity(NineDocChildrenActivity.class).setup().get();
        Activity settings = Robolectric.buildActivity(NineSettingsActivity.class).setup().get();
        // Only screens other than home finish; home keeps running and dispatches the broadcast's
        // "target" extra.
        app.sendBroadcast(new Intent("action_close_all_activitys_except_main").putExtra("target", ".ui.NineAboutActivity"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(doc.isFinishing() && settings.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals(NineAboutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the camera from home without its permissions; answers the request it makes. */
    private NineCameraActivity cameraAnswering(boolean grant) throws Exception {
        // cameraFromHome opens the camera without its permissions, so it starts
        // PermissionRequestingActivity with the permissions it wants.
        NineCameraActivity camera = CameraJobTest.cameraFromHome();
        Intent ask = CameraJobTest.started(PermissionRequestingActivity.class);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(wanted, ask.getStringArrayExtra("permissions"));
        PermissionRequestingActivity request = Robolectric.buildActivity(PermissionRequestingActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(wanted, asked.requestedPermissions);
        int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Sets the application's granted state to match the answer that is passed in the result
        // array.
        if (grant) shadowOf(app).grantPermissions(wanted);
        else shadowOf(app).denyPermissions(wanted);
        // Clears the log so the "CameraView" and "TpoProxy" checks see only what follows the
        // answer.
        ShadowLog.clear();
        // Delivers the answer directly, using the request code from the recorded request.
        request.onRequestPermissionsResult(asked.requestCode, wanted, new int[] {answer, answer});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.isFinishing());
        return camera;
    }

    @Test
    public void grantedPermissionsOpenTheCamera() throws Exception {
        NineCameraActivity camera = cameraAnswering(true);
        assertTrue(ShadowLog.getLogsForTag("CameraView").stream().anyMatch(l -> l.msg.startsWith("camera opened")));
        assertFalse(camera.isFinishing());
    }

    @Test
    public void deniedPermissionsCloseTheCameraWithoutAnAd() throws Exception {
        NineCameraActivity camera = cameraAnswering(false);
        assertEquals(app.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        // With permissions denied, nothing is logged under "CameraView" or "TpoProxy".
        assertTrue(ShadowLog.getLogsForTag("CameraView").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TpoProxy").isEmpty());
    }
}
