package ru.pelraro.util;

import com.flurry.android.g;

public final class Flurry {

    private Flurry() {
    }

    public static void logSettings(String settingsState) {
        g.f("Settings_" + settingsState);
    }

    public static void logAccountsCount(int count) {
        g.f("Accounts_Count_" + count);
    }

    public static void logFolderMenuShown() {
        g.f("Folder_Menu_Shown");
    }

    public static void logMailListShown() {
        g.f("Mail_List_Shown");
    }

    public static void logLoadMoreMails() {
        g.f("Load_More_Mails");
    }

    public static void logMailRead() {
        g.f("Mail_Read");
    }

    public static void logMessageViewed() {
        g.f("Message_Viewed");
    }

    public static void logAttachOpened(String type) {
        g.f("Attach_Opened_" + type);
    }

    public static void logAttachDownload(String type) {
        g.f("Attach_Download_" + type);
    }

    public static void logFileOpened() {
        g.f("File_Opened");
    }

    public static void logFlagged() {
        g.f("Message_Action_Flag");
    }

    public static void logUnflagged() {
        g.f("Message_Action_Unflag");
    }

    public static void logReadStateToggled() {
        g.f("Message_Action_Read_Toggle");
    }
}
