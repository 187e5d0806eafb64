/*
 * One request body covering both a software and one of its apk versions, consumed by
 * saveIotSoftwareApk. In the test, a dto with no softwareId but a productId ends with an apk tied
 * to a software whose id is then reused, and a dto with that softwareId adds another apk under it.
 * The same type, with only productId set, also serves as the filter for findSoftwareApkList.
 */
package com.ai.bss.software.dto;

import java.util.Date;

public class IotSoftwareApkDto {
    /**
     * Left null in the test's first save, which then goes through productId; set in the second
     * save to add a version under the software the first save produced.
     */
    private Long softwareId;
    private String softwareApkId;
    private String softwareApkName;
    private String softwareType;
    /**
     * Text here, while IotSoftware, IotSoftwareDto and SoftwareUpdateRecordDto hold productId as a
     * Long; the test passes "501" here and 501L to the update record for the same product.
     */
    private String productId;
    private String specName;
    private String name;
    private String description;
    private String applicationType;
    /**
     * Version of the software as a whole, separate from apkVersion, which belongs to a single apk
     * row.
     */
    private String applicationVersion;
    /**
     * Corresponds to IotSoftware's url (SOFTWARE_URL); apkUrl below is the per-apk APK_URL value.
     */
    private String softwareUrl;
    /**
     * Dotted version text such as 1.9.0 or 1.10.0; findLatestSoftwareApk is expected to rank
     * 1.10.0 above 1.9.0, so these cannot be ordered as plain strings.
     */
    private String apkVersion;
    private String apkVersionDesc;
    private String apkStatus;
    private String apkType;
    private String apkUrl;
    private String apkFileMd5;
    /**
     * Text, matching the FILE_SIZE column of IotSoftwareApk rather than a number.
     */
    private String fileSize;
    private String cpu;
    private String developmentLanguage;
    private String commProtocolType;
    private String startupParam;
    private String inputParam;
    private String outputParam;
    private String script;
    private Date createDate;

    public Long getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(Long softwareId) {
        this.softwareId = softwareId;
    }

    public String getSoftwareApkId() {
        return softwareApkId;
    }

    public void setSoftwareApkId(String softwareApkId) {
        this.softwareApkId = softwareApkId;
    }

    public String getSoftwareApkName() {
        return softwareApkName;
    }

    public void setSoftwareApkName(String softwareApkName) {
        this.softwareApkName = softwareApkName;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getSoftwareUrl() {
        return softwareUrl;
    }

    public void setSoftwareUrl(String softwareUrl) {
        this.softwareUrl = softwareUrl;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkVersionDesc() {
        return apkVersionDesc;
    }

    public void setApkVersionDesc(String apkVersionDesc) {
        this.apkVersionDesc = apkVersionDesc;
    }

    public String getApkStatus() {
        return apkStatus;
    }

    public void setApkStatus(String apkStatus) {
        this.apkStatus = apkStatus;
    }

    public String getApkType() {
        return apkType;
    }

    public void setApkType(String apkType) {
        this.apkType = apkType;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkFileMd5() {
        return apkFileMd5;
    }

    public void setApkFileMd5(String apkFileMd5) {
        this.apkFileMd5 = apkFileMd5;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getDevelopmentLanguage() {
        return developmentLanguage;
    }

    public void setDevelopmentLanguage(String developmentLanguage) {
        this.developmentLanguage = developmentLanguage;
    }

    public String getCommProtocolType() {
        return commProtocolType;
    }

    public void setCommProtocolType(String commProtocolType) {
        this.commProtocolType = commProtocolType;
    }

    public String getStartupParam() {
        return startupParam;
    }

    public void setStartupParam(String startupParam) {
        this.startupParam = startupParam;
    }

    public String getInputParam() {
        return inputParam;
    }

    public void setInputParam(String inputParam) {
        this.inputParam = inputParam;
    }

    public String getOutputParam() {
        return outputParam;
    }

    public void setOutputParam(String outputParam) {
        this.outputParam = outputParam;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
