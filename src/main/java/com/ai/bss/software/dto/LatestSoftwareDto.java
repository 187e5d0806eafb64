/*
 * Result of findLatestSoftwareApk, describing the newest apk above a caller's version. The test's
 * third case shows the whole object is null, not empty, when nothing newer exists, so callers must
 * null-check before reading it.
 */
package com.ai.bss.software.dto;

public class LatestSoftwareDto {
    private String softwareFileMd5;
    private String softwareName;
    /**
     * Text such as 1.10.0; anyone comparing it must split on dots, since as strings 1.9.0 sorts
     * after 1.10.0.
     */
    private String softwareVersion;
    /**
     * Text here, unlike the Long key of IotSoftware.
     */
    private String softwareId;
    private String softwareUrl;
    private String apkType;

    public String getSoftwareFileMd5() {
        return softwareFileMd5;
    }

    public void setSoftwareFileMd5(String softwareFileMd5) {
        this.softwareFileMd5 = softwareFileMd5;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public String getSoftwareUrl() {
        return softwareUrl;
    }

    public void setSoftwareUrl(String softwareUrl) {
        this.softwareUrl = softwareUrl;
    }

    public String getApkType() {
        return apkType;
    }

    public void setApkType(String apkType) {
        this.apkType = apkType;
    }
}
