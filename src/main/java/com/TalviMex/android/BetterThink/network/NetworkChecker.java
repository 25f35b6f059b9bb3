/*
 * Reports whether any network connection is up, through one shared instance. Each getInstance call
 * replaces the static context with the application context, so isOnline must follow at least one
 * getInstance call. On Lollipop and later it walks getAllNetworks, and on older releases it walks
 * getAllNetworkInfo. It returns true as soon as it finds a connected entry.
 */
package com.TalviMex.android.BetterThink.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkChecker {

    public static NetworkChecker getInstance(Context context) {
        // Stores the application context rather than the caller's, so the shared instance does not
        // hold an activity.
        NetworkChecker.context = context.getApplicationContext();
        return instance;
    }

    private static NetworkChecker instance = new NetworkChecker();

    static Context context;
    ConnectivityManager connectivityManager;

    public boolean isOnline() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Boolean isConnected = false;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                // A network counts only when its state is CONNECTED; null info counts as not
                // connected.
                isConnected = (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED));

                if (isConnected) { return true;}
            }
            // False when the list is empty or no entry is connected.
            return false;
        }
        else {
            // On older releases a missing service or array simply yields false.
            if (connectivityManager != null) {
                NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();

                if (netInfoArr != null) {
                    for (NetworkInfo netInfo : netInfoArr) {
                        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
        }
        return isConnected;
    }
}
