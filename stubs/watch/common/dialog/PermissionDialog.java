// Stand-in for the maker's first-run PermissionDialog (watch.common.dialog), which no registry
// serves: a dialog, not cancelable, that names the app, lists the permissions it asks for and shows
// the links added to it (privacy policy, user agreement); its Allow and Deny buttons tell the
// OnPermissionClickListener the choice. Built on androidx appcompat's AlertDialog.
package watch.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog {

    public interface OnPermissionClickListener {
        /**
         * @param isAllow true for Allow, false for Deny
         */
        void onPermissionClick(DialogInterface dialog, boolean isAllow);
    }

    public static final String ALLOW_TEXT = "Allow";
    public static final String DENY_TEXT = "Deny";

    private final Context mContext;
    private final String mAppName;
    private String[] mPermissions = new String[0];
    private final List<Integer> mLinkTexts = new ArrayList<>();
    private final List<View.OnClickListener> mLinkListeners = new ArrayList<>();
    private OnPermissionClickListener mListener;
    private AlertDialog mDialog;

    public PermissionDialog(Context context, String appName) {
        mContext = context;
        mAppName = appName;
    }

    public void setOnPermissionClickListener(OnPermissionClickListener listener) {
        mListener = listener;
    }

    public void setPermissions(String[] permissions) {
        mPermissions = permissions != null ? permissions : new String[0];
    }

    /**
     * Adds a link line below the permissions: the text of textResId, which calls listener when tapped.
     */
    public void addLink(int textResId, View.OnClickListener listener) {
        mLinkTexts.add(textResId);
        mLinkListeners.add(listener);
    }

    public void showDialog() {
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, dp(8), padding, dp(8));

        TextView message = new TextView(mContext);
        message.setText(mAppName + " needs these permissions:");
        content.addView(message);
        for (String permission : mPermissions) {
            TextView line = new TextView(mContext);
            line.setText("\u2022 " + permissionLabel(permission));
            line.setTag(permission);
            content.addView(line);
        }
        for (int i = 0; i < mLinkTexts.size(); i++) {
            TextView link = new TextView(mContext);
            link.setText(mLinkTexts.get(i));
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setTextColor(0xFF2F8CFF);
            link.setPadding(0, dp(6), 0, dp(6));
            link.setOnClickListener(mLinkListeners.get(i));
            content.addView(link);
        }
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(content);

        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mAppName)
                .setView(scrollView)
                .setCancelable(false)
                .setPositiveButton(ALLOW_TEXT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onPermissionClick(dialog, true);
                        }
                    }
                })
                .setNegativeButton(DENY_TEXT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onPermissionClick(dialog, false);
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    // The system's label of the permission, else its short name.
    private String permissionLabel(String permission) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(pm);
            if (label != null && label.length() > 0 && !permission.contentEquals(label)) {
                return label.toString();
            }
        } catch (Exception ignored) {
            // not known to this device: the name is shown
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
