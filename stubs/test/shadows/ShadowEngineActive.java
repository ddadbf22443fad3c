// Stand-in for the game's native library: each call into the game goes to the log under "game"
// as "func param".
package shadows;

import android.util.Log;

import com.engine.EngineActive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(EngineActive.class)
public class ShadowEngineActive extends ShadowActivity {

    @Implementation
    protected void CallJni(String func, String param, byte[] data) {
        Log.d("game", func + " " + param);
    }
}
