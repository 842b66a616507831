package shared.app.core.util.service;

import android.content.Context;
import android.content.ServiceConnection;

public final class ServiceBinding {
    private ServiceBinding() {
    }

    /**
     * Unbinds the connection, which may already be unbound: Android throws for that, and here it
     * is ignored.
     */
    public static void unbind(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException notBound) {
            // already unbound
        }
    }
}
