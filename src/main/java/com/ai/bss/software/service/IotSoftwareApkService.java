/*
 * Declares the operations on software package (apk) records: saving, deleting and changing status,
 * turning an uploaded multipart file into a package DTO or storing it, uploading images, paged and
 * per-software listings, lookup by id, and finding the latest package for an update record.
 */
package com.ai.bss.software.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.software.dto.ApkPageRespDto;
import com.ai.bss.software.dto.IotSoftwareApkDto;
import com.ai.bss.software.dto.LatestSoftwareDto;
import com.ai.bss.software.dto.SoftwareUpdateRecordDto;
import com.ai.bss.software.dto.UploadImageDto;
import com.ai.bss.software.dto.UploadSoftwareApkDto;
import com.ai.bss.software.model.IotSoftwareApk;

import java.io.IOException;
import java.net.SocketException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface IotSoftwareApkService {

    IotSoftwareApk saveIotSoftwareApk(IotSoftwareApkDto iotSoftwareApkDto);

    void deleteIotSoftwareApk(Long softwareApkId);

    IotSoftwareApk updateIotSoftwareApkStatus(IotSoftwareApkDto iotSoftwareApkDto);

    IotSoftwareApkDto transferToApkDto(MultipartFile file);

    UploadSoftwareApkDto uploadSoftwareApk(MultipartFile file, Long softwareId) throws NoSuchAlgorithmException, IOException;

    UploadImageDto uploadImage(MultipartFile file) throws NoSuchAlgorithmException, SocketException;

    List<ApkPageRespDto> findSoftwareApkList(IotSoftwareApkDto iotSoftwareApkDto, PageInfo page);

    List<ApkPageRespDto> findSoftwareApkListWithSoftware(IotSoftwareApkDto iotSoftwareApkDto, PageInfo page);

    /**
     * IotSoftwareServiceImpl.deleteIotSoftware calls this, parses each row's getSoftwareApkId as a
     * Long and passes it to deleteIotSoftwareApk. A null result is accepted there.
     */
    List<ApkPageRespDto> findSoftwareApkListBySoftwareId(Long softwareId);

    IotSoftwareApkDto findSoftwareApkById(Long softwareApkId);

    LatestSoftwareDto findLatestSoftwareApk(SoftwareUpdateRecordDto softwareUpdateRecordDto);

    void updateIotSoftwareApk(IotSoftwareApk iotSoftwareApk);
}
