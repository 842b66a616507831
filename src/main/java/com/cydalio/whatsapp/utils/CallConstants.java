package com.cydalio.whatsapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ea.iamon.whatsapp.R;

public class CallConstants {
    // values of the "call-action-type" extra of the call screen
    public static final int NONE = 0;
    public static final int OUTGOING = 1;
    public static final int INCOMING = 2;
    public static final int ANSWERED = 3;
    public static final int CANCELLED = 4;
    public static final int HANGUP = 5;

    /**
     * Opens the url in whatever app handles it, started from the app context as a new task.
     */
    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.context().startActivity(intent);
    }

    public static Intent getShareIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    public static Intent createInviteIntent(Context context) {
        return getShareIntent(context.getString(R.string.invite_text,
            context.getString(R.string.app_name), context.getPackageName()));
    }
}
