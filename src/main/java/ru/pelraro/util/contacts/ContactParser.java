/*
 * Splits an address header into contacts and picks a display name from it. parse walks the text
 * once, cutting at commas or semicolons that lie outside double quotes, and passes each trimmed
 * piece to parseOne. senderName builds on parse. A null header gives an empty list.
 */
package ru.pelraro.util.contacts;

import java.util.ArrayList;
import java.util.List;

/** Parses address lists such as {@code "Ann Lee" <ann@example.com>, bob@example.com}. */
public final class ContactParser {

    private ContactParser() {
    }

    public static Iterable<Contact> parse(String addresses) {
        List<Contact> contacts = new ArrayList<Contact>();
        if (addresses == null) {
            return contacts;
        }
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        // The loop runs one place past the end and treats that place as a comma, so the last item
        // is flushed without a separate step.
        for (int i = 0; i <= addresses.length(); i++) {
            char c = i < addresses.length() ? addresses.charAt(i) : ',';
            // Quote characters stay in the item; parseOne removes them from the name only.
            if (c == '"') {
                quoted = !quoted;
            }
            if ((c == ',' || c == ';') && !quoted) {
                Contact contact = parseOne(item.toString().trim());
                if (contact != null) {
                    contacts.add(contact);
                }
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        return contacts;
    }

    /** The first address's name, else its address; the text itself when nothing parses. */
    public static String senderName(String from) {
        // Returns inside the first pass, so only the first contact counts; a blank name falls back
        // to its address.
        for (Contact contact : parse(from)) {
            String name = contact.getName();
            return name != null && name.trim().length() > 0 ? name : contact.getEmail();
        }
        return from;
    }

    private static Contact parseOne(String text) {
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        if (open >= 0 && close > open) {
            String name = text.substring(0, open).trim().replace("\"", "");
            return new Contact(name, text.substring(open + 1, close).trim());
        }
        // Without brackets, a piece that contains @ becomes a contact with no name; anything else
        // is dropped, including the empty piece between two adjacent commas.
        return text.contains("@") ? new Contact(null, text) : null;
    }
}
