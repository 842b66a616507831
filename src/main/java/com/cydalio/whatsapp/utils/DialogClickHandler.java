package com.cydalio.whatsapp.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * Passes dialog clicks on to the wrapped listener, and lets go of it once the dialog's window is
 * detached, so a dismissed dialog does not keep its activity alive.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener delegate;

    private DialogClickHandler(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public static DialogClickHandler wrap(DialogInterface.OnClickListener delegate) {
        return new DialogClickHandler(delegate);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (delegate != null) delegate.onClick(dialog, which);
    }

    public void setDialog(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
            .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                }

                @Override
                public void onWindowDetached() {
                    delegate = null;
                }
            });
    }
}
