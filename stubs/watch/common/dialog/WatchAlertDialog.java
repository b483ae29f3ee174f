// Stand-in for the maker's WatchAlertDialog (watch.common.dialog), which no registry serves: the
// watch's alert dialog, here androidx appcompat's AlertDialog.
package watch.common.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class WatchAlertDialog extends AlertDialog {

    public WatchAlertDialog(Context context) {
        super(context);
    }
}
