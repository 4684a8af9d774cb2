// Stand-in for the eco validation library: a validator returns one message per failed check, none when valid.
package com.exalead.eco;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public interface Validator<T> {

    List<String> validate(T object);

    // The checks of the validators: "'<name>' is required" for each value that is null or an empty string.
    final class Checks {

        public final List<String> errors = new ArrayList<>();

        public static List<String> missing(final String name) {
            return new Checks().require(name, null).errors;
        }

        public Checks require(final String name, final Object value) {
            if (value == null || value instanceof String string && string.isEmpty()) {
                errors.add("'" + name + "' is required");
            }
            return this;
        }

        // Requires each element of the list (when there is one), then checks its fields, named "<name>[i].<field>".
        public <E> Checks requireEach(final String name, final List<E> elements, final BiConsumer<String, E> fieldChecks) {
            for (int i = 0; elements != null && i < elements.size(); i++) {
                require(name + "[" + i + "]", elements.get(i));
                if (elements.get(i) != null) {
                    fieldChecks.accept(name + "[" + i + "].", elements.get(i));
                }
            }
            return this;
        }
    }
}
