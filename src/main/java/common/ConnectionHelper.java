/*
 * Reports whether the device has a connected network, asking the system ConnectivityManager
 * through the stored context on each call.
 */
package common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

    Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    // True when there is an active network that is connected.
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check below.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
