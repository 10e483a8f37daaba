/*
 * Static helpers that create a WindowInsets.Builder, either empty or seeded from an existing
 * WindowInsets.
 */
package androidx.core.view;

import android.view.WindowInsets;

public final class MenuCompat$$ExternalSyntheticApiModelOutline0 {
    public static WindowInsets.Builder m(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static WindowInsets.Builder m() {
        return new WindowInsets.Builder();
    }
}
