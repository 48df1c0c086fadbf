/*
 * Stateless shared dialog button listener whose every click just dismisses the dialog; it serves
 * as the delete prompt's negative button.
 */
package com.garlabex.player;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
