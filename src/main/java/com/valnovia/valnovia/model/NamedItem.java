/*
 * Single name, default "", used as a match term by getInstalledApps.
 */
package com.valnovia.valnovia.model;

public final class NamedItem {
    private String name = "";

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
