/*
 * Carries the one filter value, idOrName, that the paged application-type lookup takes alongside a
 * PageInfo.
 */
package com.ai.bss.software.dto;

public class IotApplicationTypeDto {
    private String idOrName;

    public String getIdOrName() {
        return idOrName;
    }

    public void setIdOrName(String idOrName) {
        this.idOrName = idOrName;
    }
}
