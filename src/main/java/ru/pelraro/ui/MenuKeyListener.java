/*
 * Receives a notification when the menu key is pressed.
 */
package ru.pelraro.ui;

public interface MenuKeyListener {

    void onMenuKeyPressed();
}
