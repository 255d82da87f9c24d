/*
 * Static helpers that each send one named Flurry event for a user action: settings, folder menu
 * and list display, reading mail, attachments, and flag or read-state toggles.
 */
package ru.pelraro.util;

import com.flurry.android.FlurryAgent;

public final class Flurry {

    private Flurry() {
    }

    /**
     * The settings state is appended to the event name, so each distinct state becomes its own
     * event.
     */
    public static void logSettings(String settingsState) {
        FlurryAgent.logEvent("Settings_" + settingsState);
    }

    /**
     * Each count gives a separate event name: three accounts log Accounts_Count_3.
     */
    public static void logAccountsCount(int count) {
        FlurryAgent.logEvent("Accounts_Count_" + count);
    }

    public static void logFolderMenuShown() {
        FlurryAgent.logEvent("Folder_Menu_Shown");
    }

    public static void logMailListShown() {
        FlurryAgent.logEvent("Mail_List_Shown");
    }

    public static void logLoadMoreMails() {
        FlurryAgent.logEvent("Load_More_Mails");
    }

    public static void logMailRead() {
        FlurryAgent.logEvent("Mail_Read");
    }

    public static void logMessageViewed() {
        FlurryAgent.logEvent("Message_Viewed");
    }

    /**
     * The attachment type goes into the name, one event per type, as with the download event
     * below.
     */
    public static void logAttachOpened(String type) {
        FlurryAgent.logEvent("Attach_Opened_" + type);
    }

    public static void logAttachDownload(String type) {
        FlurryAgent.logEvent("Attach_Download_" + type);
    }

    public static void logFileOpened() {
        FlurryAgent.logEvent("File_Opened");
    }

    public static void logFlagged() {
        FlurryAgent.logEvent("Message_Action_Flag");
    }

    public static void logUnflagged() {
        FlurryAgent.logEvent("Message_Action_Unflag");
    }

    public static void logReadStateToggled() {
        FlurryAgent.logEvent("Message_Action_Read_Toggle");
    }
}
