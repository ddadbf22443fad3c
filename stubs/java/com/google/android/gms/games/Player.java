// Stand-in for Google Play services (not served here): the signed-in player, named after the account.
package com.google.android.gms.games;

public class Player {
    private final String name;

    Player(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    /** A device account has no profile image. */
    public String getIconImageUrl() {
        return null;
    }
}
