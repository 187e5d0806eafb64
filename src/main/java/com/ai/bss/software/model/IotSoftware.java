/*
 * JPA entity for iot_software and parent of the IotSoftwareApk rows that point at it through
 * SOFTWARE_ID. The foreign key lives on the apk side, so a link is made by setting iotSoftware on
 * each apk, not by filling this entity's list. Deleting a software through JPA also deletes its
 * apks. The software service uses the same type as its request and filter object: the test saves,
 * renames and pages with it, matching names by fragment and narrowing by type.
 */
package com.ai.bss.software.model;

import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.CreationTimestamp;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A software record of one SOFTWARE_TYPE. The transient fields only carry a request's apk fields
 * into the apk row that is saved with it.
 */
@Entity
@Table(name = "iot_software")
public class IotSoftware {
    /**
     * Null until the insert; the test reads it from the returned entity to reach the saved row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "SOFTWARE_ID")
    private Long softwareId;
    @Column(name = "SOFTWARE_NAME")
    private String name;
    /**
     * SOFTWARE_TYPE as text, holding a SoftwareTypeEnum value such as "2" (APPLICATION), "4"
     * (DRIVER) or "5" (PLUGIN). Enum values must therefore be turned into strings before queries
     * like findByProductIdAndType.
     */
    @Column(name = "SOFTWARE_TYPE")
    private String type;
    @Column(name = "APPLICATION_TYPE")
    private String applicationType;
    @Column(name = "DESCRIPTION")
    private String description;
    @Column(name = "DEVELOPMENT_LANGUAGE")
    private String developmentLanguage;
    /**
     * Optional product link; together with type it is the key of findByProductIdAndType, e.g.
     * product 77 with type "4" in the test.
     */
    @Column(name = "PRODUCT_ID")
    private Long productId;
    @Column(name = "SOFTWARE_URL")
    private String url;
    /**
     * Hibernate sets this on insert, and updatable = false keeps any later update from rewriting
     * it, even when the merged object holds null.
     */
    @CreationTimestamp
    @Column(name = "create_date", updatable = false)
    private Date createDate;
    /**
     * Version of the software as a whole; the test's software list reports it as the apk version,
     * e.g. 1.0.
     */
    @Column(name = "APPLICATION_VERSION")
    private String applicationVersion;
    @Column(name = "SPEC_NAME")
    private String specName;
    /**
     * JsonIgnore keeps this list out of JSON, which also prevents a loop, since IotSoftwareApk
     * serializes its iotSoftware back. Cascade covers REMOVE only, so saving a software never
     * saves the apks in this list.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "iotSoftware", cascade = CascadeType.REMOVE)
    private List<IotSoftwareApk> iotSoftwareApks;
    /**
     * The transient fields from here on have no column, so a software read back from the
     * repository has every one of them null. softwareApkId is text here although the apk key is a
     * Long.
     */
    @Transient
    private String softwareApkId;
    @Transient
    private String dependency;
    @Transient
    private String cpu;
    @Transient
    private String commProtocolType;
    @Transient
    private String inputParam;
    @Transient
    private String outputParam;
    @Transient
    private String apkStatus;
    @Transient
    private String apkType;
    @Transient
    private String script;
    @Transient
    private String startupParam;

    public Long getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(Long softwareId) {
        this.softwareId = softwareId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDevelopmentLanguage() {
        return developmentLanguage;
    }

    public void setDevelopmentLanguage(String developmentLanguage) {
        this.developmentLanguage = developmentLanguage;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public List<IotSoftwareApk> getIotSoftwareApks() {
        return iotSoftwareApks;
    }

    public void setIotSoftwareApks(List<IotSoftwareApk> iotSoftwareApks) {
        this.iotSoftwareApks = iotSoftwareApks;
    }

    public String getSoftwareApkId() {
        return softwareApkId;
    }

    public void setSoftwareApkId(String softwareApkId) {
        this.softwareApkId = softwareApkId;
    }

    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getCommProtocolType() {
        return commProtocolType;
    }

    public void setCommProtocolType(String commProtocolType) {
        this.commProtocolType = commProtocolType;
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

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getStartupParam() {
        return startupParam;
    }

    public void setStartupParam(String startupParam) {
        this.startupParam = startupParam;
    }
}
