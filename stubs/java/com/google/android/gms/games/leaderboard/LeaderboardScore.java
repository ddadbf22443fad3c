// Stand-in for Google Play Games (not served here).
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rank;

    LeaderboardScore(long rank) {
        this.rank = rank;
    }

    public long getRank() {
        return rank;
    }
}
