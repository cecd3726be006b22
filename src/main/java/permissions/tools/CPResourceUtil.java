/*
 * Finds the app's own resources by type and name, so these helpers need no R class.
 */
package permissions.tools;

import android.content.Context;

public class CPResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, "layout", name);
    }

    public static int getStringId(Context context, String name) {
        return getId(context, "string", name);
    }

    private static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
