// Stand-in for the platform's resource-spec module: looks up product specs.
package com.ai.bss.resource.spec.service;

import com.ai.bss.resource.spec.model.ResourceSpec;

public interface ResourceSpecService {
    ResourceSpec findResourceSpecSimpleBySpecId(Long specId);
}
