/*
 * Query for findLatestSoftwareApk: the test fills productId and originalVersion, e.g. 501 and
 * 1.9.0, and gets the newest apk above that version, or null at 1.10.0.
 */
package com.ai.bss.software.dto;

public class SoftwareUpdateRecordDto {
    private Long productId;
    private String originalVersion;
    private String softwareType;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getOriginalVersion() {
        return originalVersion;
    }

    public void setOriginalVersion(String originalVersion) {
        this.originalVersion = originalVersion;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }
}
