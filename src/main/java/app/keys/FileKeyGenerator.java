/*
 * Builds a string key from a File's path, adding ':' and its last-modified time when
 * useModifiedTime is set, so edits change the key; the Object overload casts, so non-File sources
 * throw.
 */
package app.keys;

import request.Options;

import java.io.File;

public final class FileKeyGenerator implements KeyGenerator {
    private final boolean useModifiedTime;

    @Override
    public String getKey(Object source, Options options) {
        return getKey((File) source, options);
    }

    public FileKeyGenerator(boolean useModifiedTime) {
        this.useModifiedTime = useModifiedTime;
    }

    public String getKey(File source, Options options) {
        if (this.useModifiedTime) {
            return source.getPath() + ':' + source.lastModified();
        }
        return source.getPath();
    }
}
