// Stand-in for the registry client's checked exception.
package com.dassault_systemes.registry.client;

public class RegistryClientException extends Exception {

    public RegistryClientException(final String message) {
        super(message);
    }

    public RegistryClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
