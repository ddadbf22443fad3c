// Stand-in for Google Play Games (not served here): the player's best score per board, ranked first
// among the one player that this device knows.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

public class Leaderboards {

    public interface LoadPlayerScoreResult {
        LeaderboardScore getScore();
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(Games.ACTION_PREFIX + "LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(Games.ACTION_PREFIX + "LEADERBOARD").putExtra("leaderboard", leaderboardId);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Keeps the highest score, unlike Play Games, where a board may rank lower scores first.
        client.scores.merge(leaderboardId, score, Math::max);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int timeSpan, int collection) {
        // Ignores time span and collection; the rank is always 1.
        final LeaderboardScore score = client.scores.containsKey(leaderboardId) ? new LeaderboardScore(1) : null;
        return new PendingResult<LoadPlayerScoreResult>(() -> score);
    }
}
