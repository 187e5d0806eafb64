/*
 * REST endpoints under /application create, update, fetch, delete and page through software
 * records of the application type. Writes go through IotSoftwareService or IotSoftwareApkService.
 * Each write then records a NORMAL log entry through LogInfoUtil, or an ERROR entry when the
 * service throws. Reads set the software type on the query before calling the service. One
 * endpoint forwards a paged query to a remote service at a configured base URL and returns that
 * service's reply text unchanged.
 */
package com.ai.bss.software.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.software.constant.SoftwareTypeEnum;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/application")
public class ApplicationController {

    @Autowired
    IotSoftwareService iotSoftwareService;
    @Autowired
    IotSoftwareApkService iotSoftwareApkService;
    
    /**
     * Falls back to the text Empty when the property is unset, and findRemoteSoftwareApkList puts
     * this value in front of every forwarded path.
     */
    @Value("${aiot.remote.service.url:Empty}")
	private String aiotRemoteServiceUrl;
    
    @Autowired
    private LogInfoUtil logInfoUtil;

    @PostMapping("/add-application")
    public ResponseResult addApplication(@RequestBody IotSoftware iotSoftware) {
        try {
            // The type is stored as the decimal string of the APPLICATION code, so a record added
            // here is found by the paged query, which filters on the same string.
            iotSoftware.setType(SoftwareTypeEnum.APPLICATION.value() + "");
            iotSoftwareService.saveIotSoftware(iotSoftware);
            // The NORMAL entry is written only after the save returns. A BaseException logs an
            // ERROR entry with the same payload and sends back its message in an error result; any
            // other exception type leaves the method.
            logInfoUtil.insertLog(LogInfoState.NORMAL, "添加应用", iotSoftware);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "添加应用", iotSoftware);
            return ResponseResult.error(b.getMessage());
        }

    }

    @PostMapping("/update-application")
    public ResponseResult updateApplication(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        try {
            // Unlike add, no type is set here, and the DTO goes to the service exactly as
            // received.
            iotSoftwareService.updateIotSoftWareApk(iotSoftwareApkDto);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "更新应用", iotSoftwareApkDto);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "更新应用", iotSoftwareApkDto);
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/get-application-detail")
    public ResponseResult getApplicationDetail(@RequestBody IotSoftware iotSoftware){
        // This lookup has no try, so any exception from converting the id with Long.valueOf or
        // from the service reaches the framework rather than becoming an error ResponseResult.
        IotSoftwareApkDto iotSoftwareApkDto = iotSoftwareApkService.findSoftwareApkById(Long.valueOf(iotSoftware.getSoftwareApkId()));
    	// A missing record gives an empty success result, not an error, so callers have to check
    	// whether data came back.
    	if (iotSoftwareApkDto == null) {
    		return ResponseResult.sucess();
    	}
        return ResponseResult.sucess(iotSoftwareApkDto);
    }
    @PostMapping("/delete-application")
    public ResponseResult deleteApplication(@RequestBody IotSoftware iotSoftware){
        try {
            // Catches every Exception, not only BaseException as add and update do, so a failed id
            // conversion also becomes an error result.
            iotSoftwareApkService.deleteIotSoftwareApk(Long.valueOf(iotSoftware.getSoftwareApkId()));
            logInfoUtil.insertLog(LogInfoState.NORMAL, "删除应用", iotSoftware);
            return ResponseResult.sucess();
        } catch (Exception ex) {
        	logInfoUtil.insertLog(LogInfoState.ERROR, "删除应用", iotSoftware);
            return ResponseResult.error(ex.getMessage());
        }
    }
    
    /*
     * Get applications
     */
    @RequestMapping(value = "/get-applications-for-page", method = RequestMethod.POST)
    public ResponseResult findSoftwareApkList(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {
        // A supplied page number is shifted down by one (3 becomes 2); a missing one is the first
        // page, index 0.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        // Page size defaults to 10 when absent, and neither value is range-checked before PageInfo
        // is built.
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        
        // The business params must be present. Their software type is overwritten with the
        // APPLICATION code, so any type the client sends is ignored.
        requestParams.getBusinessParams().setSoftwareType(SoftwareTypeEnum.APPLICATION.value() + "");
        
        List<ApkPageRespDto> apkPageRespDtos = new ArrayList<>();
		try {
			apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(requestParams.getBusinessParams(), page);
		} catch (BaseException e) {
			return ResponseResult.error(e.getMessage());
		}
        // The total is read from the same PageInfo that was handed to the service, so it reflects
        // whatever the query stored there.
        return ResponseResult.sucess(page.getTotalNumber(), apkPageRespDtos);

    }
    
    /*
     * Get remote applications
     */
    @RequestMapping(value = "/get-remote-applications-for-page", method = RequestMethod.POST)
    public String findRemoteSoftwareApkList(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {
        String responseStr = "";
        try {
			// Round-trips the request through fastjson into a raw Map, so the remote call receives
			// the same field names as the incoming body.
			Map requestMap = JSONObject.parseObject(JSONObject.toJSONString(requestParams), new TypeReference<Map>(){});
			
			// Posts to the remote service's own paging path using the platform default charset.
			// The reply text is returned verbatim, not wrapped in a ResponseResult, which is why
			// this method returns String.
			responseStr = HttpServiceUtil.sendPost(aiotRemoteServiceUrl + "/application/get-applications-for-page", requestMap, Charset.defaultCharset());
		} catch (BaseException e) {
			// The error result is serialized to JSON text so that both paths return a string body.
			return ResponseResult.error(e.getMessage()).toJSONString();
		}
        
        return responseStr;
    }

}
