/*
 * Asked to refresh whatever page is currently shown.
 */
package ru.pelraro.ui;

public interface PageRefreshListener {

    void updateCurrentPage();
}
