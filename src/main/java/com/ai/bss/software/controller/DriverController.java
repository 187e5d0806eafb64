/*
 * REST endpoints under /driver add, update, fetch, delete and page through software records of the
 * driver type. Add stamps the DRIVER code onto the record before IotSoftwareService saves it. The
 * other endpoints pass ids or query DTOs on to IotSoftwareService or IotSoftwareApkService. Every
 * write records a NORMAL log entry on success or an ERROR entry on failure, with the request
 * payload as the logged object.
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

@RestController
@RequestMapping("/driver")
public class DriverController {

    @Autowired
    IotSoftwareService iotSoftwareService;
    @Autowired
    IotSoftwareApkService iotSoftwareApkService;
    @Autowired
    private LogInfoUtil logInfoUtil;

    @PostMapping("/add-driver")
    public ResponseResult addDriver(@RequestBody IotSoftware iotSoftware) {
        try {
            // Stored as the decimal string of the DRIVER code, the same string the paged query
            // filters on.
            iotSoftware.setType(SoftwareTypeEnum.DRIVER.value() + "");
            iotSoftwareService.saveIotSoftware(iotSoftware);
            // Logging follows the save, so a failed save never writes a NORMAL entry. Only
            // BaseException is caught; other exceptions propagate.
            logInfoUtil.insertLog(LogInfoState.NORMAL, "添加驱动", iotSoftware);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "添加驱动", iotSoftware);
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/update-driver")
    public ResponseResult updateDriver(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        try {
            // The DTO's type is left as sent; nothing here restricts an update to driver records.
            iotSoftwareService.updateIotSoftWareApk(iotSoftwareApkDto);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "更新驱动", iotSoftwareApkDto);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "更新驱动", iotSoftwareApkDto);
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/get-driver-detail")
    public ResponseResult getDriverDetail(@RequestBody IotSoftware iotSoftware){
        // Outside any try, so an id that Long.valueOf cannot convert, or a service failure,
        // surfaces as an unhandled exception.
        IotSoftwareApkDto iotSoftwareApkDto = iotSoftwareApkService.findSoftwareApkById(Long.valueOf(iotSoftware.getSoftwareApkId()));
    	// An absent record still gives a success result, just with no data.
    	if (iotSoftwareApkDto == null) {
    		return ResponseResult.sucess();
    	}
        return ResponseResult.sucess(iotSoftwareApkDto);
    }
    @PostMapping("/delete-driver")
    public ResponseResult deleteDriver(@RequestBody IotSoftware iotSoftware){
        try {
            // The broad Exception catch means conversion and service failures alike become error
            // results with their message.
            iotSoftwareApkService.deleteIotSoftwareApk(Long.valueOf(iotSoftware.getSoftwareApkId()));
            logInfoUtil.insertLog(LogInfoState.NORMAL, "删除驱动", iotSoftware);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "删除驱动", iotSoftware);
            return ResponseResult.error(ex.getMessage());
        }
    }

    @RequestMapping(value = "/get-drivers-for-page", method = RequestMethod.POST)
    public ResponseResult findSoftwareApkList(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {
        // A supplied page number is shifted down by one (3 becomes 2); a missing one is the first
        // page, index 0. Page size defaults to 10.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        // Values reach PageInfo unchecked, so a supplied page number of 0 becomes -1.
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Business params must be non-null. The software type is forced to the DRIVER code,
        // replacing anything the client sent.
        requestParams.getBusinessParams().setSoftwareType(SoftwareTypeEnum.DRIVER.value() + "");
        List<ApkPageRespDto> apkPageRespDtos = new ArrayList<>();
        try {
            apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(requestParams.getBusinessParams(), page);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        // The total comes from the PageInfo the service received, paired with the returned list.
        return ResponseResult.sucess(page.getTotalNumber(), apkPageRespDtos);

    }


}
