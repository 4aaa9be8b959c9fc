/*
 * Holds a picture lookup: its record id and picture id, the VIN, report id and picture type, and
 * the scan status, content, fence and time. It is a mutable bean with a matching getter and setter
 * for each field.
 */
package com.accenture.common.domain.entiry.request;

public class DownloadPicRequest {

    /**
     * This id is stored apart from picId, and each is returned exactly as set.
     */
    private String id;

    /**
     * scanContent 识别内容
     * picId 图片ID
     * vin 车辆VIN
     * report_id 报告ID
     */
    private String picId;
    private String vin;
    private String report_id;
    private int pic_type;
    /**
     * scanStatus is a primitive int and reads 0 until set.
     */
    private int scanStatus;
    private String scanContent;
    private String scanFence;
    /**
     * scanTime is a plain string, and no format is checked here.
     */
    private String scanTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(int scanStatus) {
        this.scanStatus = scanStatus;
    }

    public String getScanContent() {
        return scanContent;
    }

    public void setScanContent(String scanContent) {
        this.scanContent = scanContent;
    }

    public String getScanFence() {
        return scanFence;
    }

    public void setScanFence(String scanFence) {
        this.scanFence = scanFence;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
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

    /**
     * Prints only picId, vin, report_id and pic_type; id and the four scan fields are left out, so
     * requests that differ only in those fields print alike.
     */
    @Override
    public String toString() {
        return "DownloadPicRequest{" +
                "picId='" + picId + '\'' +
                ", vin='" + vin + '\'' +
                ", report_id='" + report_id + '\'' +
                ", pic_type=" + pic_type +
                '}';
    }
}
