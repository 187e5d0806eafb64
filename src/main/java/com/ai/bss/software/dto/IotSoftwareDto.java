/*
 * Response shape for a single software that carries only the persisted iot_software columns. It
 * has no apk list and none of the transient apk fields of IotSoftware, so nothing in it reaches or
 * describes apk rows. The field names follow the entity, which keeps copying between the two
 * one-to-one.
 */
package com.ai.bss.software.dto;

import java.util.Date;

public class IotSoftwareDto {
    private Long softwareId;
    private String name;
    /**
     * SOFTWARE_TYPE as text, e.g. "4" for SoftwareTypeEnum.DRIVER; compare it with String.valueOf
     * of the enum's value(), not with the int.
     */
    private String type;
    private String applicationType;
    private String description;
    private String developmentLanguage;
    /**
     * Long here but text in IotSoftwareApkDto, so values passed between the two need converting.
     */
    private Long productId;
    private String url;
    private String applicationVersion;
    private String specName;
    private Date createDate;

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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
