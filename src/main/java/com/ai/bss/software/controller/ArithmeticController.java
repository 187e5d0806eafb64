/*
 * REST endpoints under /arithmetic manage software records of the arithmetic type in the same way
 * as the other software controllers. Add stamps the ARITHMETIC code and saves. Update, detail and
 * delete work on a record chosen by its apk id, and writes are logged as NORMAL or ERROR through
 * LogInfoUtil. Besides the paged query, it offers an unpaged list, a plain-text existence check
 * and an endpoint that shifts every numeric value in a posted map by a value from
 * CommonUtils.getRandom.
 */
package com.ai.bss.software.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.infrastructure.util.CommonUtils;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.software.constant.SoftwareTypeEnum;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.model.IotSoftware;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/arithmetic")
public class ArithmeticController {

    @Autowired
    IotSoftwareService iotSoftwareService;
    @Autowired
    IotSoftwareApkService iotSoftwareApkService;
    @Autowired
    private LogInfoUtil logInfoUtil;


    @PostMapping("/add-arithmetic")
    public ResponseResult addArithmetic(@RequestBody IotSoftware iotSoftware) {
        try {
            // The ARITHMETIC code is stored as its decimal string, matching the filter the list
            // endpoints apply.
            iotSoftware.setType(SoftwareTypeEnum.ARITHMETIC.value() + "");
            iotSoftwareService.saveIotSoftware(iotSoftware);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "新增算法", iotSoftware);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "新增算法", iotSoftware);
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/update-arithmetic")
    public ResponseResult updateArithmetic(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        try {
            // No type is forced on update; the DTO reaches the service as posted.
            iotSoftwareService.updateIotSoftWareApk(iotSoftwareApkDto);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "更新算法", iotSoftwareApkDto);
            return ResponseResult.sucess();
        } catch (BaseException b) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "更新算法", iotSoftwareApkDto);
            return ResponseResult.error(b.getMessage());
        }
    }

    @PostMapping("/get-arithmetic-detail")
    public ResponseResult getArithmeticDetail(@RequestBody IotSoftware iotSoftware){
        // Not wrapped in try, so failures from Long.valueOf or the lookup propagate to the
        // framework.
        IotSoftwareApkDto iotSoftwareApkDto = iotSoftwareApkService.findSoftwareApkById(Long.valueOf(iotSoftware.getSoftwareApkId()));
    	if (iotSoftwareApkDto == null) {
    		return ResponseResult.sucess();
    	}
        return ResponseResult.sucess(iotSoftwareApkDto);
    }
    @PostMapping("/get-arithmetic-isExists")
    public String getArithmeticIsExists(@RequestBody IotSoftware iotSoftware){
        // Replies with bare text rather than a ResponseResult: "1" when the apk record is found,
        // otherwise "0".
        String exists="0";
        IotSoftwareApkDto iotSoftwareApkDto = iotSoftwareApkService.findSoftwareApkById(Long.valueOf(iotSoftware.getSoftwareApkId()));
    	if (iotSoftwareApkDto != null) {
            return "1";
    	}
        return exists;
    }
    @PostMapping("/delete-arithmetic")
    public ResponseResult deleteArithmetic(@RequestBody IotSoftware iotSoftware){
        try {
            // Catching Exception here also turns a failed id conversion into an error result.
            iotSoftwareApkService.deleteIotSoftwareApk(Long.valueOf(iotSoftware.getSoftwareApkId()));
            logInfoUtil.insertLog(LogInfoState.NORMAL, "删除算法", iotSoftware);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "删除算法", iotSoftware);
            return ResponseResult.error(ex.getMessage());
        }
    }

    @RequestMapping(value = "/get-arithmetic-for-page", method = RequestMethod.POST)
    public ResponseResult findSoftwareApkListForPage(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {
        // A supplied page number is shifted down by one (3 becomes 2); a missing one is the first
        // page, index 0.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        // Page size defaults to 10, and both values go to PageInfo unchecked, so a page number of
        // 0 becomes -1.
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);
        // Overwrites any client-sent type so that only arithmetic records come back; the business
        // params must not be null.
        requestParams.getBusinessParams().setSoftwareType(SoftwareTypeEnum.ARITHMETIC.value() + "");
        List<ApkPageRespDto> apkPageRespDtos = new ArrayList<>();
        try {
            apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(requestParams.getBusinessParams(), page);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(page.getTotalNumber(), apkPageRespDtos);
    }

    /**
     * No method is given, so this mapping answers every HTTP method, not only POST.
     */
    @RequestMapping(value = "/get-arithmetic")
    public ResponseResult findSoftwareApkList() {
        List<ApkPageRespDto> apkPageRespDtos = new ArrayList<>();
        try {
        	IotSoftwareApkDto iotSoftwareApkDto = new IotSoftwareApkDto();
        	iotSoftwareApkDto.setSoftwareType(SoftwareTypeEnum.ARITHMETIC.value()+"");
            // Passes null instead of a PageInfo, and the reply carries only the list, with no
            // total count.
            apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(iotSoftwareApkDto,null);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(apkPageRespDtos);
    }

    @PostMapping("modifyMapValue")
    public Map<String, String> modifyMapValue(@RequestBody Map<String, String> coordinateMap ){
        // A null body is logged as an error, and the method returns null.
        if(coordinateMap==null){
            logInfoUtil.insertLog(LogInfoState.ERROR, "随机修改map的值", "coordinateMap为空");
            return null;
        }
        // Keys are gathered before any put, so values are replaced after the entry iteration has
        // finished.
        List<String> keyList = new ArrayList<>();
        Iterator<Map.Entry<String, String>> mapValue = coordinateMap.entrySet().iterator();
        while (mapValue.hasNext()) {
            Map.Entry<String, String> vo = mapValue.next();
            keyList.add(vo.getKey());
        }
        // An empty map skips straight to logging and is returned unchanged.
        if(keyList.size()!=0){
            for (String key :keyList) {
                // Each value must parse as a float, or a NumberFormatException leaves the method.
                // The sum is stored back in float text form, so "12" with an offset of 3 becomes
                // "15.0".
                float value=Float.parseFloat(coordinateMap.get(key))+CommonUtils.getRandom(10,-10);
                coordinateMap.put(key,String.valueOf(value));
            }
        }
        // The logged and returned map is the request-body object itself, changed in place.
        logInfoUtil.insertLog(LogInfoState.NORMAL, "随机修改map的值", coordinateMap);
        return coordinateMap;
    }


}
