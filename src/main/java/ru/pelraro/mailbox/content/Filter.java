/*
 * Mail filter parsed from a server JSON object into an id, sender conditions, a target folder name
 * and a read flag; missing keys give empty strings or false. UserComparator orders filters by
 * their first sender condition, ignoring case.
 */
package ru.pelraro.mailbox.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.mailbox.FilterCondition;

public class Filter {

    private final String id;
    private final List<FilterCondition> from = new ArrayList<FilterCondition>();
    private final String destFolderName;
    private final boolean read;

    public Filter(JSONObject json) {
        id = json.optString("id");
        JSONArray senders = json.optJSONArray("from");
        // A missing or non-array "from" leaves the list empty instead of failing.
        for (int i = 0; senders != null && i < senders.length(); i++) {
            from.add(new FilterCondition(senders.optString(i)));
        }
        destFolderName = json.optString("folder_name");
        read = json.optBoolean("read");
    }

    public String getId() {
        return id;
    }

    public Collection<FilterCondition> getFrom() {
        // Returns the live list, not a copy, so changes made by the caller alter the filter.
        return from;
    }

    public String getDestFolderName() {
        return destFolderName;
    }

    public boolean isRead() {
        return read;
    }

    public static class UserComparator implements Comparator<Filter> {

        @Override
        public int compare(Filter lhs, Filter rhs) {
            // A filter without conditions compares as "", so it sorts before any filter that has
            // one; for example [] comes before ["a@x"].
            return first(lhs).compareToIgnoreCase(first(rhs));
        }

        private static String first(Filter filter) {
            return filter.from.isEmpty() ? "" : filter.from.get(0).getValue();
        }
    }
}
