/*
 * Base activity the game's native library runs in. onCreate creates the AdManager. It also offers
 * a user agreement dialog and a permission request, whose outcomes arrive through the
 * OnAgreementAccepted and OnPermissionRequestFinished hooks, and it passes icon ads to the library
 * through CallJni. The hooks do nothing here; a subclass overrides them to go on with its start.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garvivik.AdUtil;
import com.garvivik.Wedo1Icon;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

// The activity that the game's native library runs in and calls into.
public class EngineActive extends Activity {

    /**
     * Request code that onRequestPermissionsResult matches, so only answers to RequestPermission
     * fire the hook.
     */
    final int RC_PERMISSION = 10002;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; Wedo1Full retries
     * its Load through it.
     */
    protected Handler m_Handler = new Handler(Looper.getMainLooper());
    public AdManager admgr;

    // Into the game's native library.
    public native void CallJni(String func, String param, byte[] data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any subclass code after super.onCreate, so subclasses can add ad units right
        // away.
        admgr = new AdManager(this);
    }

    /**
     * Once accepted, the agreement is kept and not shown again unless always is true.
     */
    protected void ShowDefaultUserAgreement(boolean always) {
        // The accepted flag lives under user_agreement in the private preferences file engine, so
        // it outlives the activity.
        final SharedPreferences prefs = getSharedPreferences("engine", MODE_PRIVATE);
        // With always false and the flag set, the dialog is skipped and the hook runs at once,
        // before this method returns.
        if (!always && prefs.getBoolean("user_agreement", false)) {
            OnAgreementAccepted(true);
            return;
        }

        // The dialog cannot be cancelled, so the user must choose: accepting stores the flag and
        // runs the hook, declining finishes the activity and the hook never runs.
        new AlertDialog.Builder(this)
                .setTitle(R.string.agreement_title)
                .setMessage(R.string.agreement_text)
                .setCancelable(false)
                .setPositiveButton(R.string.agreement_accept, (dialog, which) -> {
                    prefs.edit().putBoolean("user_agreement", true).apply();
                    OnAgreementAccepted(true);
                })
                .setNegativeButton(R.string.agreement_decline, (dialog, which) -> finish())
                .show();
    }

    protected void OnAgreementAccepted(boolean default_agreement) {
    }

    protected void OnPermissionRequestFinished() {
    }

    // Asks for the permissions not yet granted; OnPermissionRequestFinished follows the answer.
    protected void RequestPermission(String[] permissions) {
        ArrayList<String> ask = new ArrayList<String>();
        // Below API 23 nothing is checked, so the list stays empty and the hook runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ask.add(permission);
                }
            }
        }

        // This is also the path when everything is already granted; the hook then runs
        // synchronously, before RequestPermission returns.
        if (ask.isEmpty()) {
            OnPermissionRequestFinished();
        } else {
            requestPermissions(ask.toArray(new String[0]), RC_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The hook runs whatever grantResults hold, so it is not told which permissions were
        // denied.
        if (requestCode == RC_PERMISSION) {
            OnPermissionRequestFinished();
        }
    }

    // Hands each icon that Wedo1Icon loaded, up to count, to the game with its bytes.
    public void LoadWD1IconAd(int count) throws IOException {
        Wedo1Icon icons = Wedo1Icon.Share();
        // Stops at count or at the number of loaded files, whichever is smaller; a count of 0 or
        // less sends nothing.
        for (int i = 0; i < count && i < icons.files.size(); i++) {
            String file = icons.files.get(i);
            byte[] data;
            // Reads the whole file on the calling thread. An IOException ends the loop and reaches
            // the caller, after the earlier icons were already sent.
            try (FileInputStream in = new FileInputStream(file)) {
                data = AdUtil.readAll(in);
            }
            // The parameter is index;extension;link: for a first file ending in .png it begins
            // 0;png; and the link comes from urls at the same index. When the path has no dot, the
            // whole path stands as the extension.
            CallJni("OnLoadWD1IconAd", i + ";" + file.substring(file.lastIndexOf('.') + 1) + ";" + icons.urls.get(i), data);
        }
    }

    public String GetPublishPlatform() {
        return "";
    }
}
