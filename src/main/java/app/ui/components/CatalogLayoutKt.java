/*
 * Chooses the grid cell layout for a catalog from the current screen width, read from the
 * Configuration that composer.e returns for AndroidCompositionLocals_androidKt.b().
 */
package app.ui.components;

import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import i0.b_2;

import j1.r_2;
import j1.t_2;

import y3.h_2;

public abstract class CatalogLayoutKt {
    public static final b_2 catalogGridCells(r_2 $composer, int $changed) {
        // Example: a screenWidthDp of 599 gives b_2.b_3(3), while exactly 600 gives b_2.a_2 built
        // from h_2.g(132), so the boundary value takes the adaptive branch.
        b_2 adaptive;
        // The t_2.o call here and the t_2.n call before the return sit behind the same t_2.k()
        // check, bracketing the width test.
        if (t_2.k()) {
            t_2.o(-436652656, $changed, -1, "com.miritro.app.ui.components.catalogGridCells (CatalogLayout.kt:10)");
        }
        // Screens 600dp and wider get adaptive 132dp cells, narrower ones three fixed columns.
        if (((Configuration) $composer.e(AndroidCompositionLocals_androidKt.b())).screenWidthDp >= 600) {
            adaptive = new b_2.a_2(h_2.g(132), null);
        } else {
            adaptive = new b_2.b_3(3);
        }
        if (t_2.k()) {
            t_2.n();
        }
        return adaptive;
    }
}
