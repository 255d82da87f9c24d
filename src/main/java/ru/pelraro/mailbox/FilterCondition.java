package ru.pelraro.mailbox;

/**
 * One condition of a filter: a sender address.
 */
public class FilterCondition {

    private final String value;

    public FilterCondition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
