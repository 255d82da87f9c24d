package ru.pelraro.ui;

import ru.pelraro.mailbox.content.folders.MailBoxFolder;

/**
 * What the folder menu asks of its activity.
 */
public interface SlideMenuActions {

    void onFolderChosen(MailBoxFolder folder);

    void openFeedback();

    void openEditModeTutorial();

    void addMailAccount();
}
