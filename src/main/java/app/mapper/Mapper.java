package app.mapper;

import ab.l_2;

/**
 * Common contract for turning a value into another object under the given options.
 */
public interface Mapper {
    Object map(Object value, l_2 options);
}
