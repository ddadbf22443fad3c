// Stand-in for Google Play services (not served here): a client that signs in only where the device
// has a Google account, and keeps the player's scores and achievements.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        /**
         * Ignores the API.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    /** The signed-in account's name, null while not connected. */
    public String accountName;
    /** The player's best score per leaderboard. */
    public final HashMap<String, Long> scores = new HashMap<String, Long>();
    public final HashSet<String> unlocked = new HashSet<String>();
    public final HashMap<String, Integer> steps = new HashMap<String, Integer>();

    GoogleApiClient(Context context) {
        this.context = context;
    }

    /**
     * Connects synchronously and, with no Google account, silently stays disconnected; Play
     * services connects asynchronously and reports failure to connection-failed listeners.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        accountName = accounts.length > 0 ? accounts[0].name : null;
        if (accountName != null) {
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        }
    }

    public void disconnect() {
        accountName = null;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return accountName != null;
    }
}
