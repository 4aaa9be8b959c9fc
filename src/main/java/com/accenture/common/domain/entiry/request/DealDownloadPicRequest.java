/*
 * Holds one picture record: its id, the VIN and report it belongs to, a picture type, the capture
 * and upload times, a fence value, and the scan content and status. Values go in through setters
 * and come back through getters, with no conversion or checks.
 */
package com.accenture.common.domain.entiry.request;

public class DealDownloadPicRequest {

    private String picId;
    private String vin;
    /**
     * The underscored names report_id and pic_type carry over into the getters and setters too.
     */
    private String report_id;
    private int pic_type;

    /**
     * createTime : 拍照时间
     * uploadTime : 上传时间
     */

    private String createTime;
    /**
     * Both times are plain strings, and no format is parsed or checked here.
     */
    private String uploadTime;

    private String picFence;
    private String scanContent;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getPicFence() {
        return picFence;
    }

    public void setPicFence(String picFence) {
        this.picFence = picFence;
    }


    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public int getPic_type() {
        return pic_type;
    }

    public void setPic_type(int pic_type) {
        this.pic_type = pic_type;
    }

    public String getScanContent() {
        return scanContent;
    }

    public void setScanContent(String scanContent) {
        this.scanContent = scanContent;
    }

    /**
     * Declared after the other members, this is still an ordinary field, and it reads 0 until set.
     */
    private int scanStatus;

    public int getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

    /**
     * Leaves out scanStatus, so two requests that differ only in it print the same.
     */
    @Override
    public String toString() {
        return "DealDownloadPicRequest{" +
                "picId='" + picId + '\'' +
                ", vin='" + vin + '\'' +
                ", report_id='" + report_id + '\'' +
                ", pic_type=" + pic_type +
                ", createTime='" + createTime + '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", picFence='" + picFence + '\'' +
                ", scanContent='" + scanContent + '\'' +
                '}';
    }
}
