package com.galsato.ninetiesmusic.ypylibs.model;

/**
 * Base of the list models: an id and a name. Two models are equal when they are of the same
 * class and have the same id.
 */
public class AbstractModel {
    protected long id;
    protected String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * An absolute image URL is kept; a relative one is resolved against the host. Empty gives null.
     */
    protected static String resolveUrl(String image, String host) {
        if (image == null || image.isEmpty()) return null;
        if (image.startsWith("http://") || image.startsWith("https://") || host == null) return image;
        return host.replaceAll("/+$", "") + "/" + image.replaceAll("^/+", "");
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((AbstractModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
