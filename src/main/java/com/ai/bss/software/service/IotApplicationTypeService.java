/*
 * Contract for application types: save, list, page through with an idOrName filter, and fetch by
 * id. The paged call receives a PageInfo that sets its page window.
 */
package com.ai.bss.software.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.IotApplicationTypeDto;
import com.ai.bss.software.model.IotApplicationType;

import java.util.List;

public interface IotApplicationTypeService {
    IotApplicationType saveIotApplicationType(IotApplicationType iotApplicationType);

    List<IotApplicationType> findIotApplicationType();

    List<IotApplicationType> findIotApplicationTypeForPage(IotApplicationTypeDto iotApplicationTypeDto, PageInfo page);

    IotApplicationType findIotApplicationType(Long id);
}
