package app.mapper;

import ab.l_2;

import android.net.Uri;

/**
 * Casts the value to String and parses it with Uri.parse; options are not used.
 */
public final class StringToUriMapper implements Mapper {

    @Override
    public Object map(Object value, l_2 options) {
        return this.toUri((String) value, options);
    }

    public Uri toUri(String value, l_2 options) {
        return Uri.parse(value);
    }
}
