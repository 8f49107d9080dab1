package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A {@code DialogFragment} that shows a given dialog, or an empty
 * {@link AlertDialog} when none is set, and forwards cancellation to a
 * listener.
 */
public class CancellableDialogFragment extends DialogFragment {

    public CancellableDialogFragment() {
    }

    /** The dialog to show, if set. */
    public Dialog dialog;

    /** Notified when the dialog is cancelled. */
    public DialogInterface.OnCancelListener cancelListener;

    /** The dialog created when {@link #dialog} is not set. */
    public AlertDialog alertDialog;

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancellation without a listener is ignored.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = dialog;
        if (result == null) {
            // With no dialog set, the fragment no longer shows a dialog window of its own.
            setShowsDialog(false);
            // An AlertDialog created earlier is reused, not rebuilt.
            result = alertDialog;
            if (result == null) {
                Activity activity = getActivity();
                // This requires the fragment to be attached to an activity.
                BaseHelper.requireNonNull(activity);
                alertDialog = new AlertDialog.Builder(activity)
                        .create();
                result = alertDialog;
            }
        }

        return result;
    }

    /**
     * The int argument is ignored.
     */
    public CancellableDialogFragment(int unused) {
    }
}
