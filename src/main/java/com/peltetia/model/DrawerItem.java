/*
 * Describes one sliding menu row for NavDrawerAdapter. NewMainActivity adds them in the order
 * favourites, heading, then categories. isWithIcon is derived from the icon id, so resource 0
 * reports false.
 */
package com.peltetia.model;

/**
 * A row of the sliding menu: a name with an optional drawable icon (0 for none), or a heading
 * that shows only a separator.
 */
public class DrawerItem {
    String name;
    int icon;
    boolean heading;

    public DrawerItem(String name, int icon, boolean heading) {
        this.name = name;
        this.icon = icon;
        this.heading = heading;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isWithIcon() {
        return icon != 0;
    }

    public boolean isHeading() {
        return heading;
    }
}
