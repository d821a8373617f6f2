/*
 * Shows the dialog held in the dialog field when one is set, and otherwise builds one empty
 * AlertDialog on the first call and reuses it afterwards. A cancel is passed on to cancelListener
 * when one is set.
 */
package app.availability;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    public Dialog dialog = null;
    public DialogInterface.OnCancelListener cancelListener = null;
    public AlertDialog alertDialog = null;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = this.dialog;
        if (dialog == null) {
            // Dialog display is turned off only on the fallback path, so the empty AlertDialog is
            // created but the fragment does not show it.
            setShowsDialog(false);
            if (this.alertDialog == null) {
                Context context = getContext();
                Preconditions.checkNotNull(context);
                this.alertDialog = new android.app.AlertDialog.Builder(context).create();
            }
            dialog = this.alertDialog;
        }
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
