/*
 * Holds a paged message query: the dealer id, page number, page size and message type.
 */
package com.accenture.common.domain.entiry.request;

public class MsgPageRequest {
    /**
     * dealerId: 经销商id
     * pageNo: 当前页号
     * pageSize: 每页大小
     * type: 消息类型
     */
    private String dealerId;
    /**
     * Page number and page size are not checked, and both start at 0 when unset.
     */
    private int pageNo;
    private int pageSize;
    private int type;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The type field appears as messageType in the getter, setter and toString, while the field
     * itself keeps the name type.
     */
    public int getMessageType() {
        return type;
    }

    public void setMessageType(int messageType) {
        this.type = messageType;
    }

    /**
     * dealerId prints without quotes, so a null id shows as dealerId=null.
     */
    @Override
    public String toString() {
        return "MsgPageRequest{" +
                "dealerId=" + dealerId +
                ", pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                ", messageType=" + type +
                '}';
    }
}
