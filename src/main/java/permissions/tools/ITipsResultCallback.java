/*
 * Receives the user's answer to the permission tips dialog.
 */
package permissions.tools;

public interface ITipsResultCallback {

    void onResult(boolean isAgreed);
}
