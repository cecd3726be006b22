/*
 * Tells whether runtime permissions are granted to this app.
 */
package permissions.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission in the list is granted.
     */
    public static boolean hasPermissions(Context context, List<String> names) {
        for (String name : names) {
            if (!hasPermission(context, name)) {
                return false;
            }
        }
        return true;
    }
}
