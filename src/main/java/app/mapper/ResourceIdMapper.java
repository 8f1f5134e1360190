package app.mapper;

import ab.l_2;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

/**
 * Turns an int resource id into an android.resource Uri made of the package name and the number,
 * or returns null if the Context cannot resolve the id.
 */
public final class ResourceIdMapper implements Mapper {
    private final boolean hasResource(int resId, Context context) {
        boolean found;
        try {
            // A NotFoundException is swallowed and falls through to false.
            if (context.getResources().getResourceEntryName(resId) != null) {
                found = true;
                return found;
            }
        } catch (Resources.NotFoundException e) {
        }

        found = false;
        return found;
    }

    @Override
    public Object map(Object value, l_2 options) {
        return this.toUri(((Number) value).intValue(), options);
    }

    public Uri toUri(int value, l_2 options) {
        if (!hasResource(value, options.g())) {
            return null;
        }
        return Uri.parse("android.resource://" + options.g().getPackageName() + "/" + value);
    }
}
