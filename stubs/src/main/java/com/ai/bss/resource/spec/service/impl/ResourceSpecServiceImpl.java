// Stand-in for the platform's resource-spec module: reads a product spec from cb_spec.
package com.ai.bss.resource.spec.service.impl;

import com.ai.bss.resource.spec.model.ResourceSpec;
import com.ai.bss.resource.spec.service.ResourceSpecService;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceSpecServiceImpl implements ResourceSpecService {
    @Autowired
    EntityManager entityManager;

    @Override
    public ResourceSpec findResourceSpecSimpleBySpecId(Long specId) {
        return entityManager.find(ResourceSpec.class, specId);
    }
}
