/*
 * Holds a single filter condition value, fixed at construction.
 */
package ru.pelraro.mailbox;

public class FilterCondition {

    private final String value;

    public FilterCondition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
