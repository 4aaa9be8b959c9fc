package com.accenture.common.domain.entiry.request;

/**
 * One migration application, by id (answered from the cached list).
 */
public class MigrationApplyMsgRequest {
    /**
     * Should match an applyId from the cached application list.
     */
    private String applyId;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}
