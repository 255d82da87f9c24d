/*
 * Single callback whose boolean result reports whether a back press was handled.
 */
package ru.pelraro.ui;

public interface BackPressedListener {

    boolean handleBackPress();
}
