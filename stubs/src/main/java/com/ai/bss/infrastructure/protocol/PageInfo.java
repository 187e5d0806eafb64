// Stand-in for the platform's infrastructure library: a zero-based page request and its total.
package com.ai.bss.infrastructure.protocol;

public class PageInfo {
    private int pageNumber;
    private int pageSize;
    private Long totalNumber;

    public PageInfo(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Long getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(Long totalNumber) {
        this.totalNumber = totalNumber;
    }
}
