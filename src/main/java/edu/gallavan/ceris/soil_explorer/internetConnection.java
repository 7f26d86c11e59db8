/*
 * Checks whether the device has a network and shows the result in a shared, indefinite Snackbar
 * held on MainActivity: it is shown when offline and dismissed once the device is back online.
 */
package edu.gallavan.ceris.soil_explorer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

public class internetConnection {

    public boolean isInternetAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active, so the null check comes
        // first.
        NetworkInfo ntInfo = cm.getActiveNetworkInfo();
        if (ntInfo != null && ntInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean DisplayNetwork(View v, Context context) {

        boolean status = false;
        status = isInternetAvailable(context);
        if(!status ) {
            // Each offline call replaces the shared Snackbar reference, so only the newest one is
            // dismissed later.
            MainActivity.connection_message = Snackbar.make(v, "No Internet! Please check connection and try again.", Snackbar.LENGTH_INDEFINITE);
            MainActivity.connection_message.show();
        }else{
            if( MainActivity.connection_message != null && MainActivity.connection_message.isShown() )
                MainActivity.connection_message.dismiss();
        }
        return status;
    }
}
