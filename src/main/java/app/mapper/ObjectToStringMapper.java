package app.mapper;

import ab.l_2;

import rq.z_2;

/**
 * Casts the value to z_2 and returns its toString(); options are unused, and null fails.
 */
public final class ObjectToStringMapper implements Mapper {

    @Override
    public Object map(Object value, l_2 options) {
        return this.toText((z_2) value, options);
    }

    public String toText(z_2 value, l_2 options) {
        return value.toString();
    }
}
