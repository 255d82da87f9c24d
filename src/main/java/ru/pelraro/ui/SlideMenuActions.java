/*
 * Actions a slide menu triggers: a folder pick, feedback, the tutorial, adding an account.
 */
package ru.pelraro.ui;

import ru.pelraro.mailbox.content.folders.MailBoxFolder;

public interface SlideMenuActions {

    void onFolderChosen(MailBoxFolder folder);

    void openFeedback();

    void openEditModeTutorial();

    void addMailAccount();
}
