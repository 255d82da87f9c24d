/*
 * An immutable, serializable pair of a display name and an e-mail address.
 */
package ru.pelraro.util.contacts;

import java.io.Serializable;

public class Contact implements Serializable {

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
