package com.garlabex.player;

import android.content.DialogInterface;

/**
 * Shared listener with no state whose only action is closing its dialog; used for the cancel
 * button of the delete prompt.
 */
final class PlayerActivity$DismissDialogListener implements DialogInterface.OnClickListener {
    public static final PlayerActivity$DismissDialogListener INSTANCE = new PlayerActivity$DismissDialogListener();

    PlayerActivity$DismissDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
