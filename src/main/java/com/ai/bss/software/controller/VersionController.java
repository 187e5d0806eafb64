/*
 * Provides REST endpoints under /version to create, update, read, delete and page through version
 * records, and each one delegates to IotSoftwareApkService. A BaseException thrown by the service
 * becomes an error ResponseResult carrying its message, and a normal return becomes success. No
 * audit entries are written and no software type is set, unlike the plugin and software
 * controllers.
 */
package com.ai.bss.software.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.model.IotSoftwareApk;
import com.ai.bss.software.service.IotSoftwareApkService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 云端应用版本
 */
@RestController
@RequestMapping("/version")
public class VersionController {

    @Autowired
    IotSoftwareApkService iotSoftwareApkService;

    @PostMapping("/add-version")
    public ResponseResult addVersion(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        try {
            iotSoftwareApkService.saveIotSoftwareApk(iotSoftwareApkDto);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/update-version")
    public ResponseResult updateVersion(@RequestBody IotSoftwareApk iotSoftwareApk) {
        try {
            // Update binds the model entity, while add binds the DTO.
            iotSoftwareApkService.updateIotSoftwareApk(iotSoftwareApk);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/get-version-detail")
    public ResponseResult getVersionDetail(@RequestBody IotSoftwareApk iotSoftwareApk) {

        try {
            // The id is passed straight from the body, and the service result is returned as is,
            // even when no record exists.
            IotSoftwareApkDto softwareApkById = iotSoftwareApkService.findSoftwareApkById(iotSoftwareApk.getSoftwareApkId());
            return ResponseResult.sucess(softwareApkById);
        } catch (BaseException b) {
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/delete-version")
    public ResponseResult deleteVersion(@RequestBody IotSoftwareApk iotSoftwareApk) {
        try {
            iotSoftwareApkService.deleteIotSoftwareApk(iotSoftwareApk.getSoftwareApkId());
            return ResponseResult.sucess();
        } catch (BaseException b) {
            return ResponseResult.error(b.getMessage());
        }
    }


    @RequestMapping(value = "/get-version-for-page", method = RequestMethod.POST)
    public ResponseResult findSoftwareApkList(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {

        // No defaults are applied here, so the request must carry both pageNumber and pageSize;
        // page 1 becomes index 0.
        PageInfo page = new PageInfo(requestParams.getPageNumber() - 1, requestParams.getPageSize());

        try {
            // No software type filter is added, so the result covers whatever type the client's
            // business params name. The total comes from the PageInfo after the call.
            List<ApkPageRespDto> apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(requestParams.getBusinessParams(), page);

            return ResponseResult.sucess(page.getTotalNumber(), apkPageRespDtos);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

}
