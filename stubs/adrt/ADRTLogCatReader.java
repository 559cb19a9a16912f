// Stand-in for an IDE's log hook that the activities and the service call; it does nothing.
package adrt;

import android.content.Context;

public final class ADRTLogCatReader {
    private ADRTLogCatReader() {
    }

    public static void onContext(Context context, String packageName) {
    }
}
