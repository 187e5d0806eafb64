// Stand-in for the platform's resource-spec module: a product spec row of cb_spec.
package com.ai.bss.resource.spec.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "cb_spec")
public class ResourceSpec {
    @Id
    @Column(name = "SPEC_ID")
    private Long specId;
    @Column(name = "SPEC_NAME")
    private String specName;

    public String getSpecName() {
        return specName;
    }
}
