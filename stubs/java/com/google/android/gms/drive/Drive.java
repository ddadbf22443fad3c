// Stand-in for Google Play services (not served here): the API that saved games are kept with.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {
    public static final Api API = new Api("Drive");
}
