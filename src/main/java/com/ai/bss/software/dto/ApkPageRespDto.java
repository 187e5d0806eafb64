/*
 * Flat read model shared by the software page query and the apk list query. Each field is filled
 * from a column alias in the select, so renaming a field here also needs its alias renamed. The
 * text types matter: keys that are Long in the entities arrive here as strings. The service calls
 * return one row per listed item, and the apk list also carries the product spec name.
 */
package com.ai.bss.software.dto;

import java.util.Date;

/**
 * One row of the native apk and software list selects, filled by alias.
 */
public class ApkPageRespDto {
    /**
     * Text form of the apk key; IotSoftwareApk stores it as a Long, so it must be parsed back
     * before findBySoftwareApkId.
     */
    private String softwareApkId;
    private String softwareApkName;
    /**
     * Also text, unlike the Long softwareId of IotSoftware and IotSoftwareApkDto.
     */
    private String softwareId;
    private String name;
    private String dependency;
    /**
     * Its source column in iot_software_apk is SOFTWARE_STATUS, so the select has to alias that
     * column to apkStatus.
     */
    private String apkStatus;
    private String cpu;
    /**
     * Maps from DEVELOP_LANGUAGE in iot_software_apk; in the same way commProtocolType below comes
     * from the PROTOCOL column.
     */
    private String developmentLanguage;
    private String commProtocolType;
    private String applicationType;
    /**
     * In the software list the test expects this to equal the applicationVersion the software was
     * saved with: saved as 1.0, listed as 1.0.
     */
    private String apkVersion;
    private String apkVersionDesc;
    private String startupParam;
    private String inputParam;
    private String outputParam;
    private String script;
    private String apkType;
    private String apkUrl;
    /**
     * Per the test, this is the product's SPEC_NAME from cb_spec, e.g. gateway-501 for product
     * 501.
     */
    private String specName;
    private Date createDate;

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

    public String getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(String softwareId) {
        this.softwareId = softwareId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public String getApkStatus() {
        return apkStatus;
    }

    public void setApkStatus(String apkStatus) {
        this.apkStatus = apkStatus;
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

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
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

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
