/*
 * Connects the engine's activity to Google Play in-app billing, Play Games sign-in, leaderboards
 * and achievements, plus optional Firebase Analytics. InitGooglePlay must run first: it creates
 * the games helper and the billing helper, and a successful billing setup starts an inventory
 * query. A purchase started by BuyItem comes back through onActivityResult to the billing helper
 * and then to mPurchaseFinishedListener. That listener consumes consumables or reports
 * subscriptions, and each granted item reaches native code through CallJni "OnBuyItem" as
 * sku;orderId;token. Game-service calls are posted to m_Handler and check sign-in first, and
 * leaderboard ranks are cached in a locked map.
 */
package com.engine;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class GooglePayActive extends EngineActive{

    /**
     * Bit flag for the games client; InitGooglePlay ORs GoogleCloud.CLIENT_SNAPSHOT into it when
     * saves are wanted.
     */
    final int CLIENT_GAMES = 1;
    /**
     * Stays null unless InitGooglePlay runs with isInitServer set; most game-service methods check
     * it, or sign-in state, before use.
     */
    GoogleCloud mGameHelp = null;

    /**
     * Created only when InitGooglePlay gets a non-empty key, and set back to null in onDestroy.
     */
    IabHelper mHelper = null;
    final String TAG = "wedo1_googleplayiap";
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Becomes true only after billing setup succeeded and the inventory query started without
     * throwing; BuyItem does nothing while it is false.
     */
    boolean googleiap_is_ok = false;

    //付费物品 的ID
    protected  ArrayList<String> sku_list = new ArrayList<String>();
    //订阅的 ID
    protected  ArrayList<String> subscribe_sku_list = new ArrayList<String>();
    /**
     * Passed to launchPurchaseFlow so the purchase result can be recognised when it returns
     * through onActivityResult.
     */
    final int RC_REQUEST = 10001; // 付款任务 的 requestCode

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after a successful setup; a failed result or null inventory only logs, so nothing
        // is replayed or consumed on that start.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            if( inventory == null ){
                complain("Failed to query inventory(null inventory)");
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            //订阅操作比较特别
            for( int i = 0; i < subscribe_sku_list.size(); i++ ) {
                // Subscriptions are never consumed, so each one still owned is sent to native code
                // again on every setup, with the same sku, order id and token.
                if (inventory.hasPurchase(subscribe_sku_list.get(i))) {
                    Purchase purchase = inventory.getPurchase(subscribe_sku_list.get(i));
                    if( purchase != null ){
                        CallJni("OnBuyItem",
                                String.format("%s;%s;%s",purchase.getSku(),purchase.getOrderId(),purchase.getToken()),null);
                    }
                }
            }

            // sku_list is filled before setup. Any consumable still owned, for example after an
            // earlier consume failed, is consumed again here, so a failed consume is retried on the
            // next start.
            for( int i = 0; i < sku_list.size(); i++ ) {
                // check for purchase
                if (inventory.hasPurchase(sku_list.get(i))) {
                    Purchase purchase = inventory.getPurchase(sku_list.get(i));
                    if( purchase != null ){
                        try {
                            Log.d(TAG, "We have item Consuming it.");
                            // The item is not reported here; native code hears of it only from
                            // mConsumeFinishedListener once the consume succeeds.
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Log.d(TAG, "Initial inventory query finished.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached through handleActivityResult in onActivityResult. Consumable SKUs are checked
        // first, so a SKU listed in both lists is treated as consumable because of the early
        // return.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Any failed result ends here without a call to native code, and the caller gets no
            // separate signal.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            Log.d(TAG, "Purchase successful.");

            for( int i = 0; i < sku_list.size(); i++ ) {
                if( purchase.getSku().equals(sku_list.get(i)) ) {
                    Log.d(TAG, "Starting gas consumption.");
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
            }

            // A successful purchase whose SKU is in neither list is logged as successful but is
            // neither consumed nor reported.
            for( int i = 0; i < subscribe_sku_list.size(); i++ ) {
                if( purchase.getSku().equals(subscribe_sku_list.get(i)) ) {
                    CallJni("OnBuyItem",
                            String.format("%s;%s;%s",purchase.getSku(),purchase.getOrderId(),purchase.getToken()),null);
                    return;
                }
            }
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = (purchase, result) -> {
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // Only a successful consume grants the item; on failure the purchase stays owned and is
        // picked up by the inventory listener on the next setup.
        if (result.isSuccess()) {
            Log.d(TAG, "Consumption successful. Provisioning.");
            CallJni("OnBuyItem",
                    String.format("%s;%s;%s",purchase.getSku(),purchase.getOrderId(),purchase.getToken()),null);
        }
        else {
            complain("Error while consuming: " + result);
        }

        Log.d(TAG, "End consumption flow.");
    };

    /**
     * Any mix of flags may be passed, and services not requested stay null. For example
     * isInitServer true with iServerId 3 requests CLIENT_GAMES | CLIENT_SNAPSHOT, while iServerId
     * 0 requests games only. sku_list and subscribe_sku_list should be filled before this call,
     * because the inventory listener reads them when setup completes.
     */
    protected void InitGooglePlay(String googlepay_game_key,boolean isInitServer,int iServerId,boolean isInitAnalytics){
        if( isInitServer ) {
            // Keeps a second call from replacing an existing games helper.
            if( mGameHelp == null ) {
                try {
                    int server = CLIENT_GAMES;
                    if( iServerId > 0 ){
                        //如果需要保存数据
                        server = CLIENT_GAMES | GoogleCloud.CLIENT_SNAPSHOT;
                    }
                    // A throw from the constructor leaves mGameHelp null, while a throw from setup
                    // leaves it assigned; both are only printed.
                    mGameHelp = new GoogleCloud(this,server,iServerId);
                    mGameHelp.setup(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if( isInitAnalytics ){
            // Only stored in the public field; this class logs no events with it.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        // A null or empty key skips billing entirely, leaving googleiap_is_ok false so BuyItem
        // stays inert.
        if( googlepay_game_key != null && !googlepay_game_key.isEmpty() ) {
            Log.d(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(this, googlepay_game_key);
            mHelper.enableDebugLogging(true);

            try {
                // Setup finishes asynchronously, and the inventory query is started from inside
                // this callback.
                mHelper.startSetup(result -> {
                    Log.d(TAG, "Setup finished.");
                    if (!result.isSuccess()) {
                        // Oh no, there was a problem.
                        complain("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);

                        Log.d(TAG, "Setup successful. Querying inventory.");

                        // Set once queryInventoryAsync returns, not when the query finishes, so
                        // purchases can be launched while inventory is still loading.
                        googleiap_is_ok = true;
                    } catch (Exception e) {
                        Log.d(TAG, "mHelper.queryInventoryAsync Error: " + e.getMessage());
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "mHelper.startSetup Error: " + e.getMessage());
            }
        }

        Log.d(TAG, "Starting setup.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The games helper sees every result first; the billing helper then decides whether the
        // result belongs to it.
        if (mGameHelp != null) {
            mGameHelp.onActivityResult(requestCode, resultCode, data);
        }

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        boolean bRet = false;

        try{
            if( mHelper != null ) {
                bRet = mHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }catch( Exception e ){
            Log.e(TAG, e.toString());
        }

        // The base class gets the result when the billing helper is null, throws, or does not
        // claim it.
        if (!bRet) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The games client follows the activity's start and stop, and nothing happens when games
        // services were not initialised.
        if (mGameHelp != null) {
            mGameHelp.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Activity's onStop callback.
        if (mGameHelp != null) {
            mGameHelp.onStop();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // mHelper is nulled even if dispose throws, so later onActivityResult calls skip billing.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
        super.onDestroy();
    }

    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    public void BuyItem(String sku){
        // Silently ignored until billing setup has succeeded; the caller gets no failure signal.
        if( !googleiap_is_ok )
            return;

        // Runs the purchase on m_Handler's thread rather than the caller's.
        m_Handler.post(() -> {
            boolean bNeedLoop = false;
            // A looper is prepared only when the running thread lacks one, and Looper.loop() at
            // the end then runs it; each posted game-service task below repeats this pattern.
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }

            try{
                Log.d(TAG, "Buy:" + sku );
                // Clears any operation the helper still marks as running, such as the initial
                // inventory query, so launchPurchaseFlow is not refused as a concurrent call.
                mHelper.flagEndAsync();
                // The outcome arrives later through onActivityResult with RC_REQUEST and is
                // handled by mPurchaseFinishedListener.
                mHelper.launchPurchaseFlow(GooglePayActive.this, sku, RC_REQUEST, mPurchaseFinishedListener);
            }catch(Exception e){
                Log.e(TAG, e.toString());
            }

            if(bNeedLoop)
                Looper.loop();
        });
    }

    public boolean IsLoginGoogle(){
        // Without a games helper the user counts as signed out.
        if( mGameHelp == null ) return false;
        return  mGameHelp.isSignedIn();
    }

    public void ShowCloudSaveUI()
    {
        mGameHelp.ShowSaveUI();
    }

    public void LoginGoogle(){
        // Returns at once when already signed in; otherwise, if the helper exists, starts the
        // user-initiated sign-in.
        if( IsLoginGoogle() ) return;

        if( mGameHelp != null ){
            if( mGameHelp.isSignedIn() ) {
                mGameHelp.reconnectClient();
            }
            else {
                mGameHelp.beginUserInitiatedSignIn();
            }
        }
    }

    public void ShowLeaderboard(String leaderboardId){
        // Tries sign-in first, then opens a screen only if the user is signed in when checked.
        m_Handler.post(() -> {
            boolean bNeedLoop = false;
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }

            try {
                if (!IsLoginGoogle()) {
                    LoginGoogle();
                }

                if (mGameHelp != null && mGameHelp.isSignedIn()) {
                    // A null or empty id opens the list of all leaderboards; any other id opens
                    // that single board.
                    if (leaderboardId == null || leaderboardId.length() == 0) {
                        safedk_startActivityForResult(GooglePayActive.this,
                                Games.Leaderboards.getAllLeaderboardsIntent(mGameHelp.getApiClient()), 0);
                    } else {
                        safedk_startActivityForResult(GooglePayActive.this,
                                Games.Leaderboards.getLeaderboardIntent(mGameHelp.getApiClient(), leaderboardId), 0);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            if(bNeedLoop)
                Looper.loop();
        });
    }

    /**
     * Cache of the current player's all-time public rank per leaderboard id, filled by
     * LoadLeaderboard callbacks and read by GetLeaderboard; both sides lock the map itself.
     */
    HashMap<String,Long> mLeaderboardRank = new HashMap<String,Long>();
    /**
     * Returns nothing: the rank appears in the cache only when the result callback arrives, so
     * GetLeaderboard reads 0 until then. Nothing is loaded while signed out.
     */
    public void LoadLeaderboard(String leaderboardId){
        m_Handler.post(() -> {
            if( !IsLoginGoogle() )
                return;

            boolean bNeedLoop = false;
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }

            try {
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGameHelp.getApiClient(), leaderboardId,
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                                // A null score leaves any rank cached earlier for this id in
                                // place.
                                LeaderboardScore p = result.getScore();
                                if (p != null) {
                                    synchronized (mLeaderboardRank) {
                                        if (mLeaderboardRank.containsKey(leaderboardId)) {
                                            mLeaderboardRank.remove(leaderboardId);
                                        }
                                        mLeaderboardRank.put(leaderboardId, p.getRank());
                                    }
                                }
                            }
                        });
            }
            catch ( Exception e ){
                Log.e(TAG, e.toString());
            }

            if(bNeedLoop)
                Looper.loop();
        });
    }

    /**
     * Returns the cached rank, or 0 when the id was never loaded, the load has not finished, or
     * the result had no score. For example, after a load for "x" yields rank 12,
     * GetLeaderboard("x") gives 12 and GetLeaderboard("y") gives 0.
     */
    public long GetLeaderboard(String leaderboardId){
        try {
            synchronized (mLeaderboardRank) {
                if (mLeaderboardRank.containsKey(leaderboardId)) {
                    return mLeaderboardRank.get(leaderboardId);
                }
            }
        }catch( Exception e )
        {
            e.printStackTrace();
        }

        return 0;
    }

    public void ShowAchievement(){
        m_Handler.post(() -> {
            boolean bNeedLoop = false;
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }

            try {
                // Same sign-in attempt as ShowLeaderboard; the screen opens only if the second
                // check finds the user signed in.
                if( !IsLoginGoogle() ){
                    LoginGoogle();
                }

                if( IsLoginGoogle() ) {
                    safedk_startActivityForResult(GooglePayActive.this,
                            Games.Achievements.getAchievementsIntent(mGameHelp.getApiClient()),
                            0);
                }
            }catch( Exception e ){
                Log.e(TAG, e.toString());
            }

            if(bNeedLoop)
                Looper.loop();
        });

    }

    //更新成绩的操作
    public void ReportScore(String leaderboardId, int score){
        // Checked when the task runs, so scores reported while signed out are dropped rather than
        // queued.
        m_Handler.post(() -> {
            if (!IsLoginGoogle()) {
                return;
            }

            boolean bNeedLoop = false;
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }

            try {
                //排行榜
                Games.Leaderboards.submitScore(mGameHelp.getApiClient(), leaderboardId, score);
            }catch( Exception e ){
                Log.e(TAG, e.toString());
            }

            if(bNeedLoop)
                Looper.loop();
        });
    }
    //解锁成就的操作
    public void UnLockAchievement(String achievementId){
        // As with ReportScore, unlock requests made while signed out are discarded.
        m_Handler.post(() -> {
            if (!IsLoginGoogle()) {
                return;
            }
            boolean bNeedLoop = false;
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }
            try {
                Games.Achievements.unlockImmediate(mGameHelp.getApiClient(), achievementId);
            }catch(Exception e){
                Log.e(TAG, e.toString());
            }
            if(bNeedLoop)
                Looper.loop();
        });
    }
    //增加成就的进度
    public void IncrementAchievement(String achievementId, int iStep){
        m_Handler.post(() -> {
            if (!IsLoginGoogle()) {
                return;
            }
            boolean bNeedLoop = false;
            if(Looper.myLooper() == null) {
                Looper.prepare();
                bNeedLoop = true;
            }
            try {
                // iStep is passed through unchanged, and requests made while signed out are
                // discarded.
                Games.Achievements.incrementImmediate(mGameHelp.getApiClient(), achievementId, iStep);
            }catch(Exception e){
                Log.e(TAG, e.toString());
            }
            if(bNeedLoop)
                Looper.loop();
        });
    }

    /**
     * Reads the player from the connected client and turns a signed-out state, a missing player or
     * a missing name into an empty string, so callers never get null.
     */
    public String GetCurrentUserName(){
        if( !IsLoginGoogle() )
            return "";

        Player currentPlayer = Games.Players.getCurrentPlayer(mGameHelp.getApiClient());
        String sDisplayName = null;
        if( currentPlayer != null ) {
            sDisplayName = currentPlayer.getDisplayName();
        }
        if( sDisplayName == null ) sDisplayName = "";
        return sDisplayName;
    }

    /**
     * Same empty-string handling as GetCurrentUserName, applied to the icon image URL.
     */
    public String GetCurrentUserImageURL(){
        if( !IsLoginGoogle() )
            return "";

        Player currentPlayer = Games.Players.getCurrentPlayer(mGameHelp.getApiClient());
        String sIconImageUrl = null;
        if( currentPlayer != null ) {
            sIconImageUrl = currentPlayer.getIconImageUrl();
        }
        if( sIconImageUrl == null ) sIconImageUrl = "";
        return sIconImageUrl;
    }

    /**
     * Logs the call, then starts the activity unless the intent is null; ShowLeaderboard and
     * ShowAchievement open their screens through it with request code 0.
     */
    public static void safedk_startActivityForResult(GooglePayActive activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/engine/GooglePayActive;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
