package ru.pelraro.util.contacts;

/**
 * One address of an address list: an optional display name and an e-mail address.
 */
public class Contact {

    private final String name;
    private final String email;

    public Contact(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name == null || name.length() == 0 ? email : name + " <" + email + ">";
    }
}
