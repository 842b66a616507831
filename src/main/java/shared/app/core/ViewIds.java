package shared.app.core;

import ea.iamon.whatsapp.R;

/**
 * Ids of views that more than one screen looks up.
 */
public final class ViewIds {
    public static final int updateButton = R.id.btn_update;
    public static final int remoteView = R.id.remote_view_grid;

    private ViewIds() {
    }
}
