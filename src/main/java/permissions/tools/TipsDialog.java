/*
 * Dialog that explains the storage and phone-state permissions before they are requested. Its
 * layout and texts are found by name; agree calls back true, disagree false, and either closes it.
 */
package permissions.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.torveren.erzhanjuji.m4399.R;

public class TipsDialog {

    public static void showDialog(Activity activity, final ITipsResultCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.dialogNoBg);
        dialog.setContentView(CPResourceUtil.getLayoutId(activity, "permissions_tips_dialog_layout"));
        dialog.setCancelable(false);
        StringBuilder content = new StringBuilder();
        for (int i = 2; i <= 6; i++) {
            content.append(activity.getString(CPResourceUtil.getStringId(activity, "tips_content_" + i)));
        }
        ((TextView) dialog.findViewById(R.id.contentTextView)).setText(content);
        dialog.findViewById(R.id.agreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onResult(true);
            }
        });
        dialog.findViewById(R.id.disagreeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onResult(false);
            }
        });
        dialog.show();
    }
}
