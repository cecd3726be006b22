/*
 * The start: Robolectric hosts the app the way a phone does. The launcher's MAIN intent opens the
 * start-up screen, the user agrees in the tips dialog and grants or refuses the permission request
 * (-Dgrant=true or false), and the game screen runs past its 3 s SDK init. The app's log, which
 * carries what the game was sent, goes to standard output.
 */
package com.torteno.erzhanjuji;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.torveren.erzhanjuji.m4399.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // An installed app is signed; Robolectric's package has no signature of its own.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PermissionUtilsActivity start = Robolectric.buildActivity(PermissionUtilsActivity.class, launcher).setup().get();
        System.out.println("Start-up screen shows the logo: " + (start.findViewById(R.id.logo) != null));
        Dialog tips = ShadowDialog.getLatestDialog();
        System.out.println("Start-up screen shows the tips dialog: "
                + ((TextView) tips.findViewById(R.id.contentTextView)).getText());
        tips.findViewById(R.id.agreeBtn).performClick();

        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        boolean grant = Boolean.parseBoolean(System.getProperty("grant", "true"));
        System.out.println("Permissions asked: " + Arrays.toString(request.requestedPermissions) + ", granted: " + grant);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Start-up screen finished: " + start.isFinishing() + ", next: " + next);
        if (!grant) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Robolectric.buildActivity(ErPaoShouActivity.class, next).setup();
        Robolectric.buildService(ErPaoShouService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
