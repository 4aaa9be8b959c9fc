/*
 * Write-only holder for the paged RFID list query. Each setter stores its argument unchanged with
 * no checks, so an unset pageNo, pageSize or type stays 0 and unset strings stay null.
 */
package com.accenture.common.domain.entiry.request;

/**
 * Page of a dealer's vehicles with their RFID state; type 1 vehicle/doc, 2 key.
 */
public class GetRfidListRequest {
    private int pageNo;
    private int pageSize;
    private String keywords;
    private int type;
    private String dealerId;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }
}
