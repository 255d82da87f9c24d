package ru.pelraro.ui;

public interface BackPressedListener {

    /**
     * Returns true when the back press was handled.
     */
    boolean handleBackPress();
}
