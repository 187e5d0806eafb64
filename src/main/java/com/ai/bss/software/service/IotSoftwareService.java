/*
 * Declares the software record operations: create, update and delete; lookups by id, by package
 * id, and by product and type; a paged listing and a detail DTO; editing a package through its
 * software; and starting or stopping the software's container.
 */
package com.ai.bss.software.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.dto.IotSoftwareDto;
import com.ai.bss.software.model.IotSoftware;

import java.util.List;

public interface IotSoftwareService {
    IotSoftware saveIotSoftware(IotSoftware iotSoftware);
    /**
     * Unlike saveIotSoftware, the implementation first deletes every existing software with the
     * same name.
     */
    IotSoftware saveIotSoftwareForGateWay(IotSoftware iotSoftware);
    void deleteIotSoftware(Long softwareId);

    /**
     * Updates the software.
     */
    IotSoftware updateIotSoftWare(IotSoftware iotSoftware);

    IotSoftware findById(Long id);

    IotSoftware findIotSoftwareBySoftwareApkId(Long softwareApkId);

    List<ApkPageRespDto> getSoftwaresForPage(IotSoftware iotSoftware, PageInfo page);

    IotSoftwareDto getSoftwareDetail(Long softwareId);

    IotSoftware findByProductIdAndType(Long productId,String type);

    void updateIotSoftWareApk(IotSoftwareApkDto iotSoftwareApk);


    void startSoftware(IotSoftwareApkDto iotSoftwareApkDto);

    void stopSoftware(IotSoftwareApkDto iotSoftwareApkDto);
}
