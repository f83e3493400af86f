/*
 * Category ID and name are fixed at construction, and only the blocked flag can change afterwards.
 * Channels refer to a category through the same ID.
 */
package com.valnovia.valnovia.model;

public final class Category {
    private int categoryId;
    private String name;
    private boolean blocked;

    public Category(int categoryId, String name, boolean blocked) {
        this.categoryId = categoryId;
        this.name = name;
        this.blocked = blocked;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isBlocked() {
        return this.blocked;
    }

    public final void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
