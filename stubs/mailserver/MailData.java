/*
 * Part of the mail API server stand-in (see MailServer): the state loaded from the data file. A mail there is
 * [id, folder, from, subject, date millis, flags ("u" unread, "f" flagged), text,
 * optional {"to", "cc", "html", "attach": [{"name", "type", "text" | "base64"}]}].
 */
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MailData {
    private MailData() {
    }

    static class Account {
        String login, password, name;
        final Map<Long, Folder> folders = new LinkedHashMap<Long, Folder>();
        final List<Mail> mails = new ArrayList<Mail>();
        final Map<String, Filter> filters = new LinkedHashMap<String, Filter>();
        JSONObject push;

        Mail mail(String id) {
            for (Mail m : mails) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
            return null;
        }

        Folder trash() {
            for (Folder f : folders.values()) {
                if (f.name.equals("Trash")) {
                    return f;
                }
            }
            return null;
        }

        String newFilterId() {
            int n = filters.size() + 1;
            while (filters.containsKey("f" + n)) {
                n++;
            }
            return "f" + n;
        }
    }

    static class Folder {
        long id;
        String name, password;
    }

    static class Attach {
        String part, name, type;
        byte[] data;
    }

    static class Mail {
        String id, from, subject, text, to, cc, html, messageId;
        long folder, date;
        boolean unread, flagged;
        final List<Attach> attachments = new ArrayList<Attach>();

        JSONObject header() throws JSONException {
            return new JSONObject().put("id", id).put("folder", folder).put("from", from).put("subject", subject)
                    .put("date", date).put("unread", unread).put("flagged", flagged)
                    .put("attachments", attachments.size());
        }

        JSONObject full() throws JSONException {
            JSONArray attach = new JSONArray();
            for (Attach a : attachments) {
                attach.put(new JSONObject().put("part", a.part).put("name", a.name).put("type", a.type)
                        .put("size", a.data.length));
            }
            // Like the mail web server, mailto: links go through its compose page, relative to its host.
            return header().put("to", to).put("cc", cc)
                    .put("html", html.replace("href=\"mailto:", "href=\"/cgi-bin/sentmsg?mailto=mailto%3a"))
                    .put("message_id", messageId)
                    .put("attach", attach);
        }
    }

    static class Filter {
        final String id;
        List<String> from = new ArrayList<String>();
        long folder;
        boolean read;

        Filter(String id) {
            this.id = id;
        }

        boolean matchesAny(List<String> addresses) {
            for (String mine : from) {
                for (String a : addresses) {
                    if (mine.equalsIgnoreCase(a)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    static List<Account> load(JSONObject data) throws JSONException {
        List<Account> out = new ArrayList<Account>();
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Account account = new Account();
            account.login = a.getString("login");
            account.password = a.getString("password");
            account.name = a.getString("name");
            JSONArray folders = a.getJSONArray("folders");
            for (int j = 0; j < folders.length(); j++) {
                JSONObject f = folders.getJSONObject(j);
                Folder folder = new Folder();
                folder.id = f.getLong("id");
                folder.name = f.getString("name");
                folder.password = f.optString("password", null);
                account.folders.put(folder.id, folder);
            }
            JSONArray mails = a.getJSONArray("mails");
            for (int j = 0; j < mails.length(); j++) {
                account.mails.add(mail(mails.getJSONArray(j), account.name + " <" + account.login + ">"));
            }
            JSONArray filters = a.getJSONArray("filters");
            for (int j = 0; j < filters.length(); j++) {
                JSONObject f = filters.getJSONObject(j);
                Filter filter = new Filter(f.getString("id"));
                JSONArray from = f.getJSONArray("from");
                for (int k = 0; k < from.length(); k++) {
                    filter.from.add(from.getString(k));
                }
                filter.folder = f.getLong("folder");
                filter.read = f.getBoolean("read");
                account.filters.put(filter.id, filter);
            }
            out.add(account);
        }
        return out;
    }

    private static Mail mail(JSONArray r, String owner) throws JSONException {
        Mail m = new Mail();
        m.id = r.getString(0);
        m.folder = r.getLong(1);
        m.from = r.getString(2);
        m.subject = r.getString(3);
        m.date = r.getLong(4);
        m.unread = r.getString(5).contains("u");
        m.flagged = r.getString(5).contains("f");
        m.text = r.getString(6);
        JSONObject x = r.length() > 7 ? r.getJSONObject(7) : new JSONObject();
        m.to = x.optString("to", owner);
        m.cc = x.optString("cc", "");
        m.html = x.has("html") ? x.getString("html") : "<p>" + escape(m.text) + "</p>";
        String domain = m.from.substring(m.from.indexOf('@') + 1).replace(">", "");
        m.messageId = "<" + m.id + "." + m.date + "@" + domain.toLowerCase(Locale.ROOT) + ">";
        JSONArray attach = x.optJSONArray("attach");
        for (int i = 0; attach != null && i < attach.length(); i++) {
            JSONObject a = attach.getJSONObject(i);
            Attach at = new Attach();
            at.part = String.valueOf(i + 2);
            at.name = a.getString("name");
            at.type = a.getString("type");
            at.data = a.has("base64") ? Base64.getDecoder().decode(a.getString("base64"))
                    : a.getString("text").getBytes(StandardCharsets.UTF_8);
            m.attachments.add(at);
        }
        return m;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
