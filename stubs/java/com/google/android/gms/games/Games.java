// Stand-in for Google Play Games (not served here): the APIs that the game uses, on the client's own
// state; the screens are intents that name what they show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final String ACTION_PREFIX = "com.google.android.gms.games.SHOW_";

    public static final Api API = new Api("Games");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final PlayersApi Players = new PlayersApi();
    public static final SnapshotsApi Snapshots = new SnapshotsApi();

    public static final class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_PREFIX + "ACHIEVEMENTS");
        }

        /**
         * Returns nothing, whereas Play Games returns a PendingResult.
         */
        public void unlockImmediate(GoogleApiClient client, String id) {
            client.unlocked.add(id);
        }

        /**
         * Sums steps with no cap, unlike Play Games, which stops at the achievement's total.
         */
        public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
            client.steps.merge(id, numSteps, Integer::sum);
        }
    }

    public static final class PlayersApi {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player(client.accountName) : null;
        }
    }

    public static final class SnapshotsApi {
        public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton,
                boolean allowDelete, int maxSnapshots) {
            return new Intent(ACTION_PREFIX + "SAVED_GAMES").putExtra("title", title);
        }
    }
}
