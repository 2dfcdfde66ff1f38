/*
 * Holds one sub-category's four strings, set in the constructor; only the visible name has a
 * getter, so the id and both slugs are reachable only from the model package.
 */
package com.peltetia.model;

/**
 * A sub-category: its id, the name shown, its slug and the slug of its parent.
 */
public class Child {
    String id, visibleName, slug, parentSlug;

    public Child(String id, String visibleName, String slug, String parentSlug) {
        this.id = id;
        this.visibleName = visibleName;
        this.slug = slug;
        this.parentSlug = parentSlug;
    }

    public String getVisibleName() {
        return visibleName;
    }
}
