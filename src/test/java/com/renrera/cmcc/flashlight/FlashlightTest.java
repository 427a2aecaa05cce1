/*
 * Robolectric tests drive MainActivity and AboutActivity and check torch state, tints, toasts,
 * dialogs and the intents they start. Every MainActivity test builds it through start(). start()
 * first fixes the flash feature and camera permission, then routes RxJava's computation scheduler
 * to a TestScheduler, so SOS timing moves only when tick() advances virtual time. Camera state is
 * read from MainActivity's private fields by reflection, and tints from a private filter of the
 * drawable. Hooks are reset after each test so the virtual scheduler does not carry into the next
 * one.
 */
package com.renrera.cmcc.flashlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrera.cmcc.flashlight22.R;
import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * A virtual clock: work scheduled on it runs only when its time is advanced.
     */
    private final TestScheduler scheduler = new TestScheduler();

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    private ActivityController<MainActivity> start(boolean flash, boolean granted) {
        // Set before the activity is built, so its create-to-resume callbacks already see this
        // flash and permission state.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        // Installed before setup() so computation-scheduler work the activity starts lands on the
        // test scheduler.
        RxJavaHooks.setOnComputationScheduler(s -> scheduler);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Reads a private MainActivity field by name; if the field is renamed, the test fails with
     * NoSuchFieldException.
     */
    private static Object field(MainActivity activity, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static String flashMode(MainActivity activity) throws Exception {
        // Asks the activity's own Camera for its current parameters, so the result reflects what
        // the activity last applied.
        return ((Camera) field(activity, "camera")).getParameters().getFlashMode();
    }

    /** Checks the colour TintUtils tinted the image with. */
    private static void assertTint(int colorId, ImageView view) throws Exception {
        // BitmapDrawable keeps its tint filter in this private field. unwrap strips the
        // DrawableCompat wrapper so the field is read from the underlying BitmapDrawable.
        Field field = BitmapDrawable.class.getDeclaredField("mBlendModeFilter");
        field.setAccessible(true);
        assertEquals(view.getResources().getColor(colorId),
                ((BlendModeColorFilter) field.get(DrawableCompat.unwrap(view.getDrawable()))).getColor());
    }

    private void tick(long millis) {
        // Advances virtual time, then drains the main looper so anything observed back on the main
        // thread is applied before the asserts.
        scheduler.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsInPortraitAndAsksForTheCamera() {
        // With no permission granted, the activity must send the user to the permission screen
        // with CAMERA as the first requested permission.
        MainActivity activity = start(true, false).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(activity.getStatusBarColor(), activity.getWindow().getStatusBarColor());
        assertEquals(View.INVISIBLE, view(activity, R.id.imv_light).getVisibility());
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(CAMERA, request.getStringArrayExtra("KEY_INPUT_PERMISSIONS")[0]);
    }

    @Test
    public void cameraDenialDialogsCloseTheScreen() {
        // Both paths, with and without a rationale, must end in the same dialog, toast and
        // finished screen.
        for (boolean rationale : new boolean[]{false, true}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(CAMERA, rationale);
            MainActivity activity = start(true, false).get();
            Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).create();
            if (!rationale) { // no rationale to show: the request goes out and is denied
                // -1 is PackageManager.PERMISSION_DENIED, fed in as the system's answer to the
                // request.
                Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity())
                        .create().get().onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{-1});
            }
            // -2 is DialogInterface.BUTTON_NEGATIVE; idle() then runs whatever the click posted to
            // the main thread.
            ShadowAlertDialog.getLatestAlertDialog().getButton(-2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("未授予相机权限！应用无法正常运行", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void powerSwitchTogglesTheTorch() throws Exception {
        MainActivity activity = start(true, true).get();
        ImageView power = view(activity, R.id.imv_power_switch);
        ImageView light = view(activity, R.id.imv_light);
        power.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertTint(R.color.colorGreen, power);
        assertTint(R.color.colorLight, light);
        assertEquals(View.VISIBLE, light.getVisibility());
        power.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        assertTint(R.color.colorKeg, power);
        assertEquals(View.INVISIBLE, light.getVisibility());
    }

    @Test
    public void sosFlipsTheTorchEveryTickUntilStopped() throws Exception {
        MainActivity activity = start(true, true).get();
        ImageView sos = view(activity, R.id.imv_sos_switch);
        // Clicking SOS only starts the timer: nothing flashes until virtual time moves, and the
        // power switch is disabled meanwhile.
        sos.performClick();
        assertTint(R.color.colorSOS, sos);
        assertFalse(view(activity, R.id.imv_power_switch).isEnabled());
        // tick(0) fires the emission due at time zero, turning the torch on. Each further 500 ms
        // flips it: on at 0, off at 500, on at 1000.
        tick(0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertTint(R.color.colorSOS, view(activity, R.id.imv_light));
        tick(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        tick(500);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        // Stopping forces the torch off and re-enables power. The later tick shows the timer is
        // cancelled rather than still flipping.
        sos.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        assertTrue(view(activity, R.id.imv_power_switch).isEnabled());
        tick(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
    }

    @Test
    public void withoutFlashOrCameraBothSwitchesOnlyToast() {
        // flash=true with no grant covers the missing-permission path; flash=false with a grant
        // covers the missing-flash path. Each path has its own toast text.
        for (boolean flash : new boolean[]{true, false}) { // the camera not granted, or no flash
            MainActivity activity = start(flash, !flash).get();
            for (int id : new int[]{R.id.imv_power_switch, R.id.imv_sos_switch}) {
                // Cleared per switch so the latest toast is the one this click produced.
                ShadowToast.reset();
                view(activity, id).performClick();
                // One second would let a running SOS timer flash twice; the light staying hidden
                // shows it never started.
                tick(1000);
                assertEquals(flash ? "未授予相机权限！应用无法正常运行" : "该设备没有闪光灯，无法使用该功能",
                        ShadowToast.getTextOfLatestToast());
                assertEquals(View.INVISIBLE, view(activity, R.id.imv_light).getVisibility());
            }
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start(true, true).get();
        activity.onBackPressed();
        // 2100 ms exceeds the 2000 ms window, so the second press only re-arms it and shows a
        // second toast. The third press, 1900 ms later, falls inside the window and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingReleasesTheCameraAndStopsSos() throws Exception {
        ActivityController<MainActivity> controller = start(true, true);
        // Taken before destroy so the same Camera object can be checked for release afterwards.
        Camera camera = (Camera) field(controller.get(), "camera");
        view(controller.get(), R.id.imv_sos_switch).performClick();
        controller.destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(((Subscription) field(controller.get(), "sosSubscription")).isUnsubscribed());
        // Destroying an activity that never got the camera must complete without throwing.
        start(true, false).destroy();
    }

    @Test
    public void setCustomViewShowsItInTheActionBar() {
        MainActivity activity = start(true, true).get();
        View custom = new View(activity);
        activity.setCustomView(custom);
        assertSame(custom, activity.getSupportActionBar().getCustomView());
        // Masking both flags checks in one comparison that custom display is on and title display
        // is off.
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, activity.getSupportActionBar().getDisplayOptions()
                & (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE));
    }

    @Test
    public void aboutEntryOpensTheAboutScreen() {
        MainActivity activity = start(true, true).get();
        view(activity, R.id.tag_center_bottom).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndUpGoesBack() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) view(about, R.id.tv_version_about)).getText().toString());
        // Up arrives as the home menu item; true means the activity handled it, and it must then
        // finish.
        assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void signInOpensTheUmcScreenWithIdAndKey() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        view(about, R.id.view_login).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(JumpUmcActivity.class.getName(), intent.getComponent().getClassName());
        // The id and key travel as plain string extras under the keys JumpUmcActivity defines.
        assertEquals("YOUR_UMC_APP_ID", intent.getStringExtra(JumpUmcActivity.EXTRA_APP_ID));
        assertEquals("YOUR_UMC_APP_KEY", intent.getStringExtra(JumpUmcActivity.EXTRA_APP_KEY));
    }

    @Test
    public void shareSendsTheAppNameThroughTheChooser() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        view(about, R.id.view_share).performClick();
        // The share intent is wrapped in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("分享自手电筒", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
