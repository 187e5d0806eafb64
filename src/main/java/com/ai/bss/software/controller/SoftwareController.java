/*
 * Exposes JSON endpoints under /dmp/software for application types, upgrade-file records, file and
 * image uploads, file downloads from a configured folder, and starting or stopping software. Every
 * handler delegates to one of three services; paged handlers turn the client's 1-based page into a
 * 0-based PageInfo and report that object's total after the query. Saves, deletes, status changes
 * and APK uploads write a NORMAL or ERROR audit entry through logInfoUtil, and return a caught
 * exception's message as an error ResponseResult. Downloads are served only for names whose
 * canonical path lies under the configured folder.
 */
package com.ai.bss.software.controller;

import com.ai.abc.exception.BaseException;
import com.ai.bss.infrastructure.constant.ExceptionMsgConsts;
import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.infrastructure.protocol.RequestParams;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotApplicationTypeDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.dto.UploadImageDto;
import com.ai.bss.software.dto.UploadSoftwareApkDto;
import com.ai.bss.software.model.IotApplicationType;
import com.ai.bss.software.model.IotSoftwareApk;
import com.ai.bss.software.service.IotApplicationTypeService;
import com.ai.bss.software.service.IotSoftwareApkService;
import com.ai.bss.software.service.IotSoftwareService;
import com.ai.bss.software.utils.DownloadHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/dmp/software")
public class SoftwareController {
    private static final Logger log = LoggerFactory.getLogger(SoftwareController.class);
    @Autowired
    IotApplicationTypeService iotApplicationTypeService;
    @Autowired
    IotSoftwareApkService iotSoftwareApkService;
    @Autowired
    IotSoftwareService iotSoftwareService;
    /**
     * Base directory for downloads and for the containment check in isInsideFolder. Without the
     * property it is the relative path "Empty", resolved against the working directory.
     */
    @Value("${oss_folder:Empty}")
    private String folder;

    @Value("${image_folder:Empty}")
    private String imageFolder;

    @Value("${software_url:Empty}")
    private String software_url;

    @Autowired
    private LogInfoUtil logInfoUtil;

    private DownloadHandler handler = new DownloadHandler();//构造下载逻辑

    /**
     * 分页检索
     *
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findIotApplicationTypeForPage", method = RequestMethod.POST)
    public ResponseResult findIotApplicationTypeForPage(@RequestBody RequestParams<IotApplicationTypeDto> requestParams) {

        // Page 3 becomes index 2. An absent page number is index 0, and an absent size is 10.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);

        // The service receives the same PageInfo, and its total is read only after the call
        // returns.
        List<IotApplicationType> iotApplicationTypeList = iotApplicationTypeService.findIotApplicationTypeForPage(requestParams.getBusinessParams(), page);
        return ResponseResult.sucess(page.getTotalNumber(), iotApplicationTypeList);
    }

    @ResponseBody
    @RequestMapping(value = "/findIotApplicationType", method = RequestMethod.POST)
    public ResponseResult findIotApplicationType() {
        // Returns every application type in one list, without paging.
        List<IotApplicationType> iotApplicationTypeList = iotApplicationTypeService.findIotApplicationType();
        return ResponseResult.sucess(iotApplicationTypeList);
    }

    @ResponseBody
    @RequestMapping(value = "/findIotApplicationTypeById", method = RequestMethod.POST)
    public ResponseResult findIotApplicationTypeById(@RequestBody IotApplicationType iotApplicationType) {
        IotApplicationType iotApplicationTypeResult = null;
        // A null body skips the lookup and yields success with null data.
        if (iotApplicationType != null) {
            iotApplicationTypeResult = iotApplicationTypeService.findIotApplicationType(iotApplicationType.getId());
        }
        return ResponseResult.sucess(iotApplicationTypeResult);
    }

    /**
     * Failures are logged and answered as an error.
     */
    @ResponseBody
    @RequestMapping(value = "/addIotApplicationType", method = RequestMethod.POST)
    public ResponseResult addIotApplicationType(@RequestBody(required = false) IotApplicationType iotApplicationType) {
        IotApplicationType savedIotApplicationType = null;
        try {
            // With required=false the body may arrive null and is passed to the service unchanged.
            // Any Exception is recorded twice, as an ERROR audit entry and as an slf4j error with
            // its stack trace.
            savedIotApplicationType = iotApplicationTypeService.saveIotApplicationType(iotApplicationType);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "保存物联网应用分类", iotApplicationType);
        } catch (Exception e) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "保存物联网应用分类", iotApplicationType);
            log.error("保存 物联网应用分类错误", e);
            return ResponseResult.error(e.getMessage());
        }
        // Reached only when the save returned; the saved entity, not the request body, is sent
        // back.
        return ResponseResult.sucess(savedIotApplicationType);
    }

    @ResponseBody
    @RequestMapping(value = "/addSoftwareInfo", method = RequestMethod.POST)
    public ResponseResult addSoftwareInfo(@RequestBody(required = false) IotSoftwareApkDto iotSoftwareApkDto) {
        // As with application types, a failed save is answered as an error.
        IotSoftwareApk savedIotSoftwareApk = null;
        try {
            savedIotSoftwareApk = iotSoftwareApkService.saveIotSoftwareApk(iotSoftwareApkDto);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "新增升级文件", iotSoftwareApkDto);

        } catch (Exception e) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "新增升级文件", iotSoftwareApkDto);
            log.error("新增升级文件", e);
            return ResponseResult.error(e.getMessage());
        }
        return ResponseResult.sucess(savedIotSoftwareApk);
    }


    /**
     * 删除上传的文件接口
     *
     * @param iotSoftwareApk
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/deleteSoftwareApkStatus", method = RequestMethod.POST)
    public ResponseResult deleteSoftwareApkStatus(@RequestBody(required = false) IotSoftwareApk iotSoftwareApk) {
        try {
            // A missing body arrives as null here, and the NullPointerException it causes is
            // caught below and returned as an error.
            iotSoftwareApkService.deleteIotSoftwareApk(iotSoftwareApk.getSoftwareApkId());
            logInfoUtil.insertLog(LogInfoState.NORMAL, "删除升级文件", iotSoftwareApk);
            return ResponseResult.sucess();

        } catch (Exception ex) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "删除升级文件", iotSoftwareApk);
            return ResponseResult.error(ex.getMessage());
        }
    }

    /**
     * 修改升级文件的状态
     *
     * @param iotSoftwareApkDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/updateSoftwareApkStatus", method = RequestMethod.POST)
    public ResponseResult updateSoftwareApkStatus(@RequestBody(required = false) IotSoftwareApkDto iotSoftwareApkDto) {
        try {
            iotSoftwareApkService.updateIotSoftwareApkStatus(iotSoftwareApkDto);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "修改升级文件状态", iotSoftwareApkDto);
            return ResponseResult.sucess();
        } catch (Exception ex) {
            logInfoUtil.insertLog(LogInfoState.ERROR, "修改升级文件状态", iotSoftwareApkDto);
            return ResponseResult.error(ex.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/uploadSoftwareApk", method = RequestMethod.POST)
    public ResponseResult uploadSoftwareApk(@RequestBody(required = false) MultipartFile file,
                                            @RequestParam(required = false) Long softwareId) {
        try {
            // Both the file and softwareId are optional at the binding level, so any check on them
            // happens in the service.
            UploadSoftwareApkDto uploadSoftwareApkDto = iotSoftwareApkService.uploadSoftwareApk(file, softwareId);
            logInfoUtil.insertLog(LogInfoState.NORMAL, "上传升级文件", uploadSoftwareApkDto);
            return ResponseResult.sucess(uploadSoftwareApkDto);
        } catch (Exception ex) {
            // The failure entry carries an empty payload because no upload DTO exists once the
            // service call has thrown.
            logInfoUtil.insertLog(LogInfoState.ERROR, "上传升级文件", "");
            return ResponseResult.error(ex.getMessage());
        }
    }

    @ResponseBody
    @RequestMapping(value = "/uploadCaptureImage", method = RequestMethod.POST)
    public ResponseResult uploadCaptureImage(@RequestBody(required = false) MultipartFile file) {

        try {
            // Image uploads write no audit entry on success or failure, and only the service's DTO
            // or the exception message is returned.
            UploadImageDto uploadImageDto = iotSoftwareApkService.uploadImage(file);
            return ResponseResult.sucess(uploadImageDto);
        } catch (Exception ex) {
            return ResponseResult.error(ex.getMessage());
        }
    }


    /**
     * 分页检索
     *
     * @param requestParams
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findSoftwareApkList", method = RequestMethod.POST)
    public ResponseResult findSoftwareApkList(@RequestBody RequestParams<IotSoftwareApkDto> requestParams) {

        // Paging matches the application-type list, page 3 becoming index 2 with defaults of index
        // 0 and size 10. Unlike the plugin listing, no software type is forced, so the client's
        // own filter applies.
        int pageNumber = requestParams.getPageNumber() == null ? 0 : requestParams.getPageNumber() - 1;
        int pageSize = requestParams.getPageSize() == null ? 10 : requestParams.getPageSize();
        PageInfo page = new PageInfo(pageNumber, pageSize);

        List<ApkPageRespDto> apkPageRespDtos = new ArrayList<>();

        try {
            apkPageRespDtos = iotSoftwareApkService.findSoftwareApkListWithSoftware(requestParams.getBusinessParams(), page);
            return ResponseResult.sucess(page.getTotalNumber(), apkPageRespDtos);
        } catch (BaseException e) {
            return ResponseResult.error(e.getMessage());
        }
    }

    /**
     * 根据id查找升级文件的信息，用来详情展示升级的文件里面的信息
     *
     * @param iotSoftwareApkParam
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findSoftwareInfo", method = RequestMethod.POST)
    public ResponseResult findSoftwareInfo(@RequestBody IotSoftwareApkDto iotSoftwareApkParam) {
        // Only softwareApkId is used, converted with Long.valueOf, and a missing record is
        // answered as success with no data.
        IotSoftwareApkDto iotSoftwareApkDto = iotSoftwareApkService.findSoftwareApkById(Long.valueOf(iotSoftwareApkParam.getSoftwareApkId()));
        if (iotSoftwareApkDto == null) {
            return ResponseResult.sucess();
        }
        return ResponseResult.sucess(iotSoftwareApkDto);
    }

    /**
     * 文件下载
     */
    @ResponseBody
    @RequestMapping(value = "/download", method = RequestMethod.GET)
    public ResponseResult download(HttpServletResponse response, @RequestParam String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            // The BaseException is thrown, not wrapped in an error ResponseResult, so it leaves
            // the method; the same holds for the missing-file case below.
            throw new BaseException("10013", "文件名不能为空");
        }
        // The requested name is appended to the folder with "/", so it may contain subdirectories
        // or ".." segments; the check below decides whether the result is accepted.
        File file = new File(folder + "/" + fileName);
        // names that resolve outside the download folder are treated as missing
        if (!file.exists() || !isInsideFolder(file)) {
            throw new BaseException(ExceptionMsgConsts.paramNotExist("升级文件"));
        }

        // reset clears any status, headers and buffered output already on the response before the
        // download headers are set.
        response.reset();
        response.setContentType("application/octet-stream");
        response.setCharacterEncoding("utf-8");
        response.setContentLength((int) file.length());
        // The attachment name in the header is the requested fileName as given, including any
        // directory parts.
        response.setHeader("Content-Disposition", "attachment;filename=" + fileName);

        // Streams the file in 1024-byte chunks, flushing after each. try-with-resources closes the
        // file stream, while the servlet output stream is left open. An IOException is only
        // logged, and control still reaches the success return.
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buff = new byte[1024];
            OutputStream os = response.getOutputStream();
            int i = 0;
            while ((i = bis.read(buff)) != -1) {
                os.write(buff, 0, i);
                os.flush();
            }
        } catch (IOException e) {
            log.error(e.getMessage());
        }

        return ResponseResult.sucess();
    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. The
     * separator is appended so that a sibling such as /srv/files2 does not match base /srv/files.
     * Example with folder /srv/files: "a/../b.apk" becomes /srv/files/b.apk and passes, while
     * "../etc/x" becomes /srv/etc/x and fails. If either path cannot be resolved, the file counts
     * as outside.
     */
    private boolean isInsideFolder(File file) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 启用
     *
     * @param iotSoftwareApkDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/startSoftware", method = RequestMethod.POST)
    public ResponseResult startSoftware(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        // Start and stop have no try block and write no audit entry, so a service exception leaves
        // the handler and no error ResponseResult is built here.
        iotSoftwareService.startSoftware(iotSoftwareApkDto);
        return ResponseResult.sucess();
    }

    /**
     * 停用
     *
     * @param iotSoftwareApkDto
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/stopSoftware", method = RequestMethod.POST)
    public ResponseResult stopSoftware(@RequestBody IotSoftwareApkDto iotSoftwareApkDto) {
        iotSoftwareService.stopSoftware(iotSoftwareApkDto);
        return ResponseResult.sucess();
    }
}
