/*
 * Reports whether the device has a connected active network, through one instance made on first
 * use; isOnline answers false when there is no ConnectivityManager or no active network.
 */
package dratevex.com.mim.service.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection before a request is sent.
 */
public class ConnectionService {
    private static ConnectionService instance = null;

    public static ConnectionService getInstance(){
        // The instance is made without a lock; the class holds no state, so a second instance
        // would answer the same.
        if(instance == null){
            instance = new ConnectionService();
        }
        return instance;
    }

    public boolean isOnline(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null){
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
