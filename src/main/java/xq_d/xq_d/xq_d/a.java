/*
 * Converts dp to rounded pixels by system density: 10 dp at 1.5 gives 15.
 */
package xq_d.xq_d.xq_d;

import android.content.res.Resources;

public class a {
    /** dp to px, rounded. */
    public static int xq_d(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
