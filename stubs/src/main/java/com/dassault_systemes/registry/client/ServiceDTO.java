// Stand-in for a service of the registry's answer: its URL.
package com.dassault_systemes.registry.client;

public class ServiceDTO {

    private String url;

    public String getUrl() {
        return this.url;
    }
}
