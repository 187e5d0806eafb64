/*
 * Pairs an image URL with a position string; both are free text, and the class enforces no range
 * or format.
 */
package com.ai.bss.software.dto;

public class UploadImageDto {
    private String imageUrl;
    private String imagePosition;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(String imagePosition) {
        this.imagePosition = imagePosition;
    }
}
