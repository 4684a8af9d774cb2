// Stand-in for a platform of the registry's answer: its services.
package com.dassault_systemes.registry.client;

import java.util.List;

public class PlatformDTO {

    private List<ServiceDTO> services;

    public List<ServiceDTO> getServices() {
        return this.services;
    }
}
