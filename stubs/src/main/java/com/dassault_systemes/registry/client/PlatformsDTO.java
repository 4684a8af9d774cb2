// Stand-in for the registry's answer: {"platforms":[{"services":[{"url":"..."}]}]}.
package com.dassault_systemes.registry.client;

import java.util.List;

public class PlatformsDTO {

    private List<PlatformDTO> platforms;

    public List<PlatformDTO> getPlatforms() {
        return this.platforms;
    }
}
