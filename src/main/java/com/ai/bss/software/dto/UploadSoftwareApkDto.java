/*
 * Describes an uploaded apk file by name, key, URL and size, all held as text.
 */
package com.ai.bss.software.dto;

public class UploadSoftwareApkDto {
    private String softwareApkName;
    /**
     * Text, although IotSoftwareApk keys rows with a Long, so it must be parsed before
     * findBySoftwareApkId.
     */
    private String softwareApkId;
    private String apkUrl;
    /**
     * Text, matching the FILE_SIZE column of IotSoftwareApk.
     */
    private String fileSize;

    public String getSoftwareApkName() {
        return softwareApkName;
    }

    public void setSoftwareApkName(String softwareApkName) {
        this.softwareApkName = softwareApkName;
    }

    public String getSoftwareApkId() {
        return softwareApkId;
    }

    public void setSoftwareApkId(String softwareApkId) {
        this.softwareApkId = softwareApkId;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
