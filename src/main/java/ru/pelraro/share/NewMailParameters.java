/*
 * Serializable mail parameters built through Builder, which fills one instance and returns that
 * same instance from every build call.
 */
package ru.pelraro.share;

import java.io.Serializable;

public class NewMailParameters implements Serializable {

    private static final long serialVersionUID = 1L;
    private String[] to;

    public String[] getTo() {
        return to;
    }

    public static class Builder {

        private final NewMailParameters parameters = new NewMailParameters();

        public Builder setTo(String[] to) {
            // Stores the array itself, not a copy.
            parameters.to = to;
            return this;
        }

        public NewMailParameters build() {
            return parameters;
        }
    }
}
