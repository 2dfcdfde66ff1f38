/*
 * Pairs the sliding menu label with the condition that NewMainActivity URL-encodes into its
 * category field when that row is picked.
 */
package com.peltetia.model;

/**
 * A sliding menu label with the SQL condition the backend appends to its WHERE clause.
 */
public class Category {
    String label, condition;

    public Category(String label, String condition) {
        this.label = label;
        this.condition = condition;
    }

    public String getLabel() {
        return label;
    }

    public String getCondition() {
        return condition;
    }
}
