// Stand-in for the eco validation library: a validator returns one message per failed check, none when valid.
package com.exalead.eco;

import java.util.List;

public interface Validator<T> {

    List<String> validate(T object);
}
