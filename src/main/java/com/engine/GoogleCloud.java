/*
 * Builds a GoogleApiClient with the Games API, plus Drive when the clients mask has
 * CLIENT_SNAPSHOT, and ties its connection to the activity's start and stop. setup must come
 * first, because the other calls use mApiClient directly; only isSignedIn answers false before it.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

// The Play Games client: built by setup, connected while the activity is started.
public class GoogleCloud {

    /**
     * A bit of the clients mask that makes setup add the Drive API: clients 9 includes it, clients
     * 1 does not.
     */
    public static final int CLIENT_SNAPSHOT = 8;
    /**
     * onActivityResult looks at the result code alone, whatever the request code.
     */
    final int RC_SAVED_GAMES = 9009;
    // What a Play Games screen answers when the client has to connect again.
    final int RESULT_RECONNECT_REQUIRED = 10001;

    Activity mActivity;
    final int mClients;
    GoogleApiClient mApiClient = null;

    // serverId is the game's own server, which the Play Games client does not need.
    public GoogleCloud(Activity activity, int clients, int serverId) {
        mActivity = activity;
        mClients = clients;
    }

    public void setup(GoogleApiClient.ConnectionCallbacks listener) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity).addApi(Games.API);
        if ((mClients & CLIENT_SNAPSHOT) != 0) {
            builder.addApi(Drive.API);
        }
        if (listener != null) {
            builder.addConnectionCallbacks(listener);
        }
        mApiClient = builder.build();
    }

    public void onStart(Activity activity) {
        // Takes the newly started activity, so ShowSaveUI launches from the current one.
        mActivity = activity;
        mApiClient.connect();
    }

    public void onStop() {
        mApiClient.disconnect();
    }

    public boolean isSignedIn() {
        return mApiClient != null && mApiClient.isConnected();
    }

    public void reconnectClient() {
        mApiClient.reconnect();
    }

    public void beginUserInitiatedSignIn() {
        mApiClient.connect();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored.
        if (resultCode == RESULT_RECONNECT_REQUIRED) {
            reconnectClient();
        }
    }

    public void ShowSaveUI() {
        // Titled Saved Games, with adding and deleting allowed and at most 5 snapshots listed.
        Intent intent = Games.Snapshots.getSelectSnapshotIntent(mApiClient, "Saved Games", true, true, 5);
        mActivity.startActivityForResult(intent, RC_SAVED_GAMES);
    }
}
