package net.bravavik.library;

import java.io.File;
import java.io.IOException;

import net.bravavik.library.lazy.Lazy;
import net.bravavik.library.lazy.LazyLong;

/**
 * A file's name and folder, with the values derived from them worked out when first asked for.
 * The folder keeps its trailing separator, as in "/sdcard/DCIM/".
 */
public final class FileParts {

    public final String name;
    public final String folder;

    public final Lazy<String> fullPath = new Lazy<String>() {
        @Override
        protected String evaluate() {
            return new File(folder, name).getPath();
        }
    };

    /** The canonical path, or the absolute path when the file system can't resolve it. */
    public final Lazy<String> canonicalPath = new Lazy<String>() {
        @Override
        protected String evaluate() {
            File file = new File(fullPath.get());
            try {
                return file.getCanonicalPath();
            } catch (IOException e) {
                return file.getAbsolutePath();
            }
        }
    };

    /** The name without its extension. */
    public final Lazy<String> title = new Lazy<String>() {
        @Override
        protected String evaluate() {
            int dot = name.lastIndexOf('.');
            return dot < 0 ? name : name.substring(0, dot);
        }
    };

    /** The text after the name's last dot, or "" when there is none. */
    public final Lazy<String> ext = new Lazy<String>() {
        @Override
        protected String evaluate() {
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot + 1);
        }
    };

    /** The file's length in bytes, 0 when it doesn't exist. */
    public final LazyLong size = new LazyLong() {
        @Override
        protected long evaluate() {
            return new File(fullPath.get()).length();
        }
    };

    public FileParts(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    public FileParts(String path) {
        this(path.substring(path.lastIndexOf('/') + 1), path.substring(0, path.lastIndexOf('/') + 1));
    }

    @Override
    public String toString() {
        return fullPath.get();
    }
}
