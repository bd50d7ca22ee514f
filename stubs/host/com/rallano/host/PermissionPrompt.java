package com.rallano.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the system's runtime-permission dialog, which Robolectric doesn't show: the user
 * answers the activity's last permission request, and the activity gets the result as on a device,
 * through its own dispatch of the dialog's result, which also ends the request
 * (after a plain refusal the system asks for a rationale the next time).
 */
public final class PermissionPrompt {

    private PermissionPrompt() {
    }

    /** The user taps allow or deny on the dialog {@code activity} opened last. */
    public static void answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError(activity + " asked for no permission");
        }
        Intent dialog = DeviceApps.pending(activity, PackageManager.ACTION_REQUEST_PERMISSIONS);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        Host.idle();
    }
}
