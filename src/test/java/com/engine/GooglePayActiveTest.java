/*
 * Robolectric tests that build GooglePayActive, register one sku and start billing. They then buy,
 * restore, sign in, and use leaderboards, achievements and saved games. Wait.game checks what
 * reached the game, and Wait.started checks which activities were started.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// Billing and Play Games through GooglePayActive, set up as Main sets it up. Each test buys its own sku:
// the billing stand-in keeps what was paid for the whole run.
@RunWith(RobolectricTestRunner.class)
public class GooglePayActiveTest {

    /**
     * Sign-in in these tests needs a com.google account in AccountManager; this adds one through
     * the shadow.
     */
    static void addGoogleAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("Rider", "com.google"));
    }

    /**
     * Idling the main looper lets the billing setup callbacks run, so owned items are reported and
     * BuyItem works before pay returns.
     */
    static GooglePayActive pay(String sku, String key) {
        GooglePayActive pay = Robolectric.buildActivity(GooglePayActive.class).setup().get();
        pay.sku_list.add(sku);
        pay.InitGooglePlay(key, true, 0, true);
        ShadowLooper.idleMainLooper();
        return pay;
    }

    @Test
    public void buyItemGrantsOnlyWhatWasPaidAndConsumesIt() {
        GooglePayActive pay = pay("item_buy", "key");
        // Nothing was paid yet, so this buy grants nothing.
        pay.BuyItem("item_buy");
        ShadowLooper.idleMainLooper();
        assertTrue(Wait.game("OnBuyItem").isEmpty());

        IabHelper.setPaid("item_buy");
        // Two buys after one payment: the first consumes what was paid, so the second finds
        // nothing and only one OnBuyItem arrives.
        pay.BuyItem("item_buy");
        pay.BuyItem("item_buy");
        ShadowLooper.idleMainLooper();
        List<String> bought = Wait.game("OnBuyItem");
        assertEquals(1, bought.size());
        // The parameter is sku;order id;token id, for example item_buy;order.1;token.1.
        assertTrue(bought.get(0), bought.get(0).matches("OnBuyItem item_buy;order\\.\\d+;token\\.\\d+"));
    }

    @Test
    public void ownedConsumableIsConsumedAndReportedAtSetup() {
        IabHelper.setPaid("item_restore");
        // There is no BuyItem here: an item already paid before setup is consumed and reported
        // during setup itself.
        pay("item_restore", "key");
        assertEquals(1, Wait.game("OnBuyItem").size());
        assertTrue(Wait.game("OnBuyItem").get(0).startsWith("OnBuyItem item_restore;"));
    }

    @Test
    public void emptyKeyBuysNothing() {
        // With an empty key the purchase grants nothing even after payment.
        GooglePayActive pay = pay("item_nokey", "");
        IabHelper.setPaid("item_nokey");
        pay.BuyItem("item_nokey");
        ShadowLooper.idleMainLooper();
        assertTrue(Wait.game("OnBuyItem").isEmpty());
    }

    @Test
    public void signInNeedsGoogleAccount() {
        // No account yet: sign-in fails, the leaderboard opens nothing and the user name is empty.
        GooglePayActive pay = pay("item", "");
        pay.LoginGoogle();
        pay.ShowLeaderboard("board");
        ShadowLooper.idleMainLooper();
        assertFalse(pay.IsLoginGoogle());
        assertTrue(Wait.started(pay).isEmpty());
        assertEquals("", pay.GetCurrentUserName());

        addGoogleAccount();
        // With an account present, sign-in completes without idling the looper.
        pay.LoginGoogle();
        assertTrue(pay.IsLoginGoogle());
        assertEquals("Rider", pay.GetCurrentUserName());
    }

    @Test
    public void leaderboardsOpenAndRankThePlayer() {
        addGoogleAccount();
        GooglePayActive pay = pay("item", "");
        pay.ShowLeaderboard("board");
        // An empty name opens the list of all leaderboards and a named one opens that board.
        // ReportScore before LoadLeaderboard puts the player at rank 1, and an unknown board reads
        // 0.
        pay.ShowLeaderboard("");
        pay.ReportScore("board", 120);
        pay.LoadLeaderboard("board");
        pay.LoadLeaderboard("unknown");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(Games.ACTION_PREFIX + "LEADERBOARD", Games.ACTION_PREFIX + "LEADERBOARDS"), Wait.started(pay));
        assertEquals(1, pay.GetLeaderboard("board"));
        assertEquals(0, pay.GetLeaderboard("unknown"));
    }

    @Test
    public void achievementsAndSavedGamesReachPlayGames() {
        addGoogleAccount();
        GooglePayActive pay = pay("item", "");
        pay.LoginGoogle();
        pay.UnLockAchievement("first_win");
        pay.IncrementAchievement("ride_10", 3);
        pay.IncrementAchievement("ride_10", 2);
        pay.ShowAchievement();
        ShadowLooper.idleMainLooper();
        // Called after the idle, so the achievements screen is started before the saved-games one.
        pay.ShowCloudSaveUI();
        GoogleApiClient client = pay.mGameHelp.getApiClient();
        assertTrue(client.unlocked.contains("first_win"));
        // Increments add up: 3 then 2 gives 5 steps.
        assertEquals(5, (int) client.steps.get("ride_10"));
        assertEquals(List.of(Games.ACTION_PREFIX + "ACHIEVEMENTS", Games.ACTION_PREFIX + "SAVED_GAMES"), Wait.started(pay));
    }
}
