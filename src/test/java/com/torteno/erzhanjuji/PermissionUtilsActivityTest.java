/*
 * Checks the start-up screen as opened by the launcher's MAIN intent. With both permissions
 * already held, or on API level 22, it is expected to start the game screen and finish. Otherwise
 * it shows the tips dialog: disagree finishes without any request, agree asks only for the missing
 * permissions, a grant starts the game, and a refusal shows a toast, opens the app's settings and
 * finishes. A launcher start when the screen is not its task's root finishes before anything is
 * shown.
 */
package com.torteno.erzhanjuji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.torveren.erzhanjuji.m4399.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The controller is returned unstarted, so a test can change its shadow, such as task-root
     * state, before create runs.
     */
    private ActivityController<PermissionUtilsActivity> fromLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(PermissionUtilsActivity.class, launcher);
    }

    private PermissionUtilsActivity launch() {
        return fromLauncher().setup().get();
    }

    /**
     * Starting the game must go with finishing the start-up screen.
     */
    private void assertGameStarted(PermissionUtilsActivity start) {
        assertEquals(ErPaoShouActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void bothPermissionsHeldStartsTheGame() {
        shadowOf(app).grantPermissions(PermissionUtilsActivity.permissionName_1, PermissionUtilsActivity.permissionName_2);
        PermissionUtilsActivity start = launch();
        // No tips dialog at all when nothing is missing.
        assertNull(ShadowDialog.getLatestDialog());
        assertGameStarted(start);
    }

    @Test
    public void apiLevel22StartsTheGameAtOnce() {
        // SDK_INT is a static shared by later tests, so the finally block puts 35 back even if the
        // assert fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertGameStarted(launch());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void disagreeFinishesWithoutRequest() {
        PermissionUtilsActivity start = launch();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.disagreeBtn).performClick();
        assertTrue(start.isFinishing());
        // Disagreeing must neither request permissions nor start any screen.
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void agreeRequestsOnlyTheMissingAndGrantStartsTheGame() {
        shadowOf(app).grantPermissions(PermissionUtilsActivity.permissionName_1);
        PermissionUtilsActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeBtn).performClick();
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // Only the second permission is missing, so the request names it alone.
        assertArrayEquals(new String[] {PermissionUtilsActivity.permissionName_2}, request.requestedPermissions);

        // The grant is recorded on the app's shadow as well as in the result array passed below.
        shadowOf(app).grantPermissions(PermissionUtilsActivity.permissionName_2);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertGameStarted(start);
    }

    @Test
    public void refusedShowsTipsOpensSettingsAndFinishes() {
        PermissionUtilsActivity start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeBtn).performClick();
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // Two denials, one for each permission asked, since neither was held.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(app.getString(R.string.permissions_tips), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings open on this app's own details page, addressed as "package:" plus the package
        // name.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertTrue(start.isFinishing());
    }

    @Test
    public void launcherStartWhenNotTaskRootFinishesAtOnce() {
        ActivityController<PermissionUtilsActivity> controller = fromLauncher();
        // Must be set before create, since the check happens while the screen is created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        PermissionUtilsActivity start = controller.create().get();
        assertTrue(start.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
