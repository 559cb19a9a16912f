/*
 * Converts density-independent pixels to physical pixels using the wrapped context's display
 * metrics.
 */
package net.bravavik.library;

import android.content.Context;
import android.util.TypedValue;

public class ContextTools {

    private final Context _context;

    public ContextTools(Context context) {
        this._context = context;
    }

    public int dipToPixel(int dip) {
        // The cast truncates the float result: 3 dip at density 1.5 gives 4.5, which is returned
        // as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, _context.getResources().getDisplayMetrics());
    }

}
