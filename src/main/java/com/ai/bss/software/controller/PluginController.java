/*
 * Serves the plugin endpoints under /plugin: create, update, detail, delete and a paged list of
 * plugin records. Create and the paged list pin the software type to the plugin value, so they
 * only write and read plugin-type records. Create, update and delete write one audit entry through
 * logInfoUtil. It is NORMAL when the service call returns and ERROR when it throws, and the
 * request body is the payload. A caught exception's message is sent back as an error
 * ResponseResult.
 */
package com.ai.bss.software.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.software.constant.SoftwareTypeEnum;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * plugin
 */
@RestController
@RequestMapping("/plugin")
public class PluginController {
    @Autowired
    IotSoftwareService iotSoftwareService;
    @Autowired
    IotSoftwareApkService iotSoftwareApkService;

    @Autowired
    private LogInfoUtil logInfoUtil;

    @PostMapping("/add-plugin")
    public ResponseResult addPlugin(@RequestBody IotSoftware iotSoftware) {
        try {
            // The client's type is overwritten before saving. The plugin enum value is turned into
            // a string by concatenating it with "", and that is the same string the paged list
            // filters on below.
            iotSoftware.setType(SoftwareTypeEnum.PLUGIN.value() + "");
            iotSoftwareService.saveIotSoftware(iotSoftware);
            // The NORMAL entry is written only after the save returns. If the save throws
            // BaseException, the ERROR entry below is written instead. Exceptions of other types
            // are not caught here and leave the method.
            logInfoUtil.insertLog(LogInfoState.NORMAL, "添加插件", iotSoftware);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "添加插件", iotSoftware);
            return ResponseResult.error(b.getMessage());
        }
    }


    @PostMapping("/update-plugin")
    public ResponseResult updatePlugin(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        try {
            // Updates go through the software service with the apk DTO, although detail and delete
            // below use the apk service.
            iotSoftwareService.updateIotSoftWareApk(iotSoftwareApkDto);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "更新插件", iotSoftwareApkDto);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "更新插件", iotSoftwareApkDto);
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/get-plugin-detail")
    public ResponseResult getPluginDetail(@RequestBody IotSoftware iotSoftware) {
        // Only softwareApkId is read from the body, converted with Long.valueOf; every other field
        // of the IotSoftware body is ignored.
        IotSoftwareApkDto iotSoftwareApkDto = iotSoftwareApkService.findSoftwareApkById(Long.valueOf(iotSoftware.getSoftwareApkId()));
        if (iotSoftwareApkDto == null) {
            // An id with no record is answered as success with no data, not as an error.
            return ResponseResult.sucess();
        }
        return ResponseResult.sucess(iotSoftwareApkDto);
    }

    @PostMapping("/delete-plugin")
    public ResponseResult deletePlugin(@RequestBody IotSoftware iotSoftware) {
        try {
            // Unlike create and update, this catches every Exception, so any failure, including a
            // bad id conversion, becomes an error response with an ERROR audit entry.
            iotSoftwareApkService.deleteIotSoftwareApk(Long.valueOf(iotSoftware.getSoftwareApkId()));
            logInfoUtil.insertLog(LogInfoState.NORMAL, "删除插件", iotSoftware);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "删除插件", iotSoftware);
            return ResponseResult.error(ex.getMessage());
        }
    }


    @RequestMapping(value = "/get-plugins-for-page", method = RequestMethod.POST)
    public ResponseResult findSoftwareApkList(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {
        // A client page number is reduced by one, so page 3 becomes index 2. When absent, the first
        // page, index 0, is used. Page size defaults to 10.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);


        // Forces the filter to plugin-type software whatever the client sent. The call needs the
        // request to carry business params, since setSoftwareType is invoked on them directly.
        requestParams.getBusinessParams().setSoftwareType(SoftwareTypeEnum.PLUGIN.value() + "");
        List<ApkPageRespDto> apkPageRespDtos = new ArrayList<>();

        try {
            // The total is read from the same PageInfo after the service call, so it reflects
            // whatever the query recorded on that object.
            apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(requestParams.getBusinessParams(), page);
            return ResponseResult.sucess(page.getTotalNumber(), apkPageRespDtos);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }
}
