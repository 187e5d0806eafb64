/*
 * JPA entity for iot_software_apk, holding one uploaded version under a software. It owns the link
 * to IotSoftware through the SOFTWARE_ID join column. Several fields map to columns with other
 * names: apkStatus to SOFTWARE_STATUS, developmentLanguage to DEVELOP_LANGUAGE and
 * commProtocolType to PROTOCOL. That matters when native selects alias these columns into
 * ApkPageRespDto. The test counts these rows by SOFTWARE_NAME and expects one per gateway save.
 */
package com.ai.bss.software.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.CreationTimestamp;

/**
 * One upgrade file or version of a software.
 */
@Entity
@Table(name = "iot_software_apk")
public class IotSoftwareApk {
    /**
     * Identity-generated Long; the dtos carry it as text, which must be parsed before
     * findBySoftwareApkId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SOFTWARE_APK_ID")
    private Long softwareApkId;
    /**
     * Owning side of the relation: setting this field is what writes SOFTWARE_ID. ManyToOne loads
     * eagerly by JPA default, so reading an apk also loads its software. There is no cascade, so
     * the software must already be saved.
     */
    @ManyToOne
    @JoinColumn(name = "SOFTWARE_ID")
    private IotSoftware iotSoftware;
    @Column(name = "SOFTWARE_APK_NAME")
    private String softwareApkName;
    /**
     * Copy of the software's name on the apk row, which lets queries such as the test's count find
     * apks by name without a join.
     */
    @Column(name = "SOFTWARE_NAME")
    private String softwareName;
    @Column(name = "DEPENDENCY")
    private String dependency;
    @Column(name = "SOFTWARE_STATUS")
    private String apkStatus;
    @Column(name = "CPU")
    private String cpu;
    @Column(name = "DEVELOP_LANGUAGE")
    private String developmentLanguage;
    @Column(name = "PROTOCOL")
    private String commProtocolType;
    /**
     * Dotted version text; ordering must compare the parts as numbers, since the test expects
     * 1.10.0 to rank above 1.9.0.
     */
    @Column(name = "APK_VERSION")
    private String apkVersion;
    @Column(name = "APK_VERSION_DESC")
    private String apkVersionDesc;
    @Column(name = "STARTUP_PARAM")
    private String startupParam;
    @Column(name = "INPUT_PARAM")
    private String inputParam;
    @Column(name = "OUTPUT_PARAM")
    private String outputParam;
    @Column(name = "SCRIPT")
    private String script;
    @Column(name = "APK_TYPE")
    private String apkType;
    @Column(name = "APK_URL")
    private String apkUrl;
    /**
     * Stored as plain text next to FILE_SIZE, also text, so this entity neither checks nor
     * converts either value.
     */
    @Column(name = "APK_FILE_MD5")
    private String apkFileMd5;
    @Column(name = "FILE_SIZE")
    private String fileSize;
    /**
     * Set once by Hibernate on insert and left out of every update statement.
     */
    @CreationTimestamp
    @Column(name = "create_date", updatable = false)
    private Date createDate;

    public Long getSoftwareApkId() {
        return softwareApkId;
    }

    public void setSoftwareApkId(Long softwareApkId) {
        this.softwareApkId = softwareApkId;
    }

    public IotSoftware getIotSoftware() {
        return iotSoftware;
    }

    public void setIotSoftware(IotSoftware iotSoftware) {
        this.iotSoftware = iotSoftware;
    }

    public String getSoftwareApkName() {
        return softwareApkName;
    }

    public void setSoftwareApkName(String softwareApkName) {
        this.softwareApkName = softwareApkName;
    }

    public String getSoftwareName() {
        return softwareName;
    }

    public void setSoftwareName(String softwareName) {
        this.softwareName = softwareName;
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
