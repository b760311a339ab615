// Part of the start and the tests: IceFireDefensive's own native entry points are no-ops under Robolectric;
// this shadow records what the native game receives through them, as JniCall does for its bridge.
package standin;

import com.ixnozo.icefire.IceFireDefensive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(IceFireDefensive.class)
public class NativeGame extends ShadowActivity {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void clickX() {
        received.add("clickX");
    }

    @Implementation
    protected static void clickNumber(int id) {
        received.add("clickNumber " + id);
    }

    @Implementation
    protected static void nativeAddCoin(int type, int num) {
        received.add("nativeAddCoin " + type + " " + num);
    }

    @Implementation
    protected static void nativeAddNoCoin(int type) {
        received.add("nativeAddNoCoin " + type);
    }
}
