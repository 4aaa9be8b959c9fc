/*
 * Describes one picture upload: the vehicle and report it belongs to, the picture's id, type,
 * fence and creation time, the scan status and content, a local path and a scan content date. The
 * two public transient flags travel with the object in memory but are left out by serializers that
 * skip transient fields.
 */
package com.accenture.common.domain.entiry.request;

public class UploadPicRequest {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * without going through the accessors.
     */
    String vin;
    String reportid;
    String pic_id;
    int  pic_type;
    String pic_fence;
    String create_time;
    /**
     * ScanStatus and ScanContent begin with a capital letter, which lets their setters assign them
     * without this, because the parameter names differ in case.
     */
    int  ScanStatus;
    String  ScanContent;
    String path;
    /**
     * These flags have no accessors and default to false until set directly.
     */
    public transient boolean isQuickScanInvoice;
    public transient boolean uploadThroughNetwork;
    String scanContentDate;

    public String getScanContentDate() {
        return scanContentDate;
    }

    public void setScanContentDate(String scanContentDate) {
        this.scanContentDate = scanContentDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public int getPic_type() {
        return pic_type;
    }

    public void setPic_type(int pic_type) {
        this.pic_type = pic_type;
    }

    public String getPic_fence() {
        return pic_fence;
    }

    public void setPic_fence(String pic_fence) {
        this.pic_fence = pic_fence;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getScanStatus() {
        return ScanStatus;
    }

    public void setScanStatus(int scanStatus) {
        ScanStatus = scanStatus;
    }

    public String getScanContent() {
        return ScanContent;
    }

    public void setScanContent(String scanContent) {
        ScanContent = scanContent;
    }
}
