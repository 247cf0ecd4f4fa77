/*
 * Background service that checks, on every start command, for an active user row and a connected
 * network, and stops itself if either is missing. On destroy it tears down any PushSession it
 * holds: it cancels the running task, shuts down the executor, removes the packet listener and
 * then disconnects the XMPP connection. It then drops the session, so a second destroy does
 * nothing.
 */
package com.quararia.travel.push;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.quararia.travel.bean.UserBean;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;

public class PushService extends Service {
    private PushSession session;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("00000", "onStartCommand...");
        boolean connected = true;
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The database is closed right after the single lookup, before the network check.
        UserBean currentUser = (UserBean) dbHelper.query(DbTables.USER, DbColumns.U_ACTIVE + "=1");
        dbHelper.database.close();
        ConnectivityManager connectivitymanager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        // No active network at all counts the same as one that is not connected.
        if (networkinfo == null || !networkinfo.isConnected())
            connected = false;
        if (!connected || currentUser == null) {
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed, which runs these
        // checks again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("00000", "onDestroy...");
        if (session != null) {
            PushSession pushSession = session;
            Log.d("00000", "stop()...");
            if (pushSession.task != null) {
                pushSession.task.cancel(true);
                pushSession.task = null;
            }
            if (pushSession.executor != null)
                pushSession.executor.shutdown();
            if (pushSession.connection != null) {
                // The listener is removed before disconnecting, so it gets no packets from the
                // closing connection.
                pushSession.connection.removePacketListener(pushSession.packetListener);
                pushSession.connection.disconnect();
            }
            session = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
