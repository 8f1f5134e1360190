/*
 * Contract that supplies cast options and an untyped list of additional session providers, each
 * from a Context.
 */
package app.mileria;

import android.content.Context;

import java.util.List;

public interface CastOptionsProvider {
    CastOptions getCastOptions(Context context);

    List getAdditionalSessionProviders(Context context);
}
