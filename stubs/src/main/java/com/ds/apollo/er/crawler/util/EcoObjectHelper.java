// Stand-in for the ER crawler utils: runs an eco validator and throws when a check fails.
package com.ds.apollo.er.crawler.util;

import com.exalead.eco.Validator;
import java.util.List;

public class EcoObjectHelper {

    public static <T> void validateAndThrowOnError(final Validator<T> validator, final T object, final String message) {
        final List<String> errors = validator.validate(object);
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(message + ": " + String.join("; ", errors));
        }
    }

    private EcoObjectHelper() {
    }
}
