package co.prilevia.secco.commons;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialog is built and shown inside the constructor, so callers need not keep the instance.
 */
public class ConfirmationDialog {
    /**
     * Create a confirmation dialog
     *
     * @param context     activity or fragment context
     * @param cdi         interface
     * @param title       dialog title
     * @param message     dialog message
     * @param posBtTxt    positive button text
     * @param negBtTxt    negative - if -1 it won't show
     * @param requestCode confirmation request code - can be any number for example -1, 1, 100, whatever is meaningful for you
     */
    public ConfirmationDialog(Context context, final ConfirmationDialogInterface cdi, int title, String message, int posBtTxt, int negBtTxt, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(posBtTxt, (dialog, which) -> {
            dialog.dismiss();
            // cdi may be null for dialogs that only inform, as Utils.showHuaweiDialog does.
            if (cdi != null)
                cdi.onConfirmDialogConfirm(requestCode);
        });
        // -1 means no negative button. Any other value is used as a string resource id.
        if (negBtTxt != -1)
            builder.setNegativeButton(negBtTxt, (dialog, which) -> {
                dialog.dismiss();
                if (cdi != null)
                    cdi.onConfirmDialogCancel();
            });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public interface ConfirmationDialogInterface {
        void onConfirmDialogConfirm(final int requestCode);

        void onConfirmDialogCancel();
    }
}
