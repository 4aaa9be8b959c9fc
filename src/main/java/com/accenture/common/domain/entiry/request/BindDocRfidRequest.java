/*
 * Carries the data for binding a vehicle's document RFID card to its VIN: the card code, photos of
 * the RFID and the VIN, and the VIN scan content, photo and status. It is a plain mutable bean, so
 * fields left unset stay null, or 0 for the scan status.
 */
package com.accenture.common.domain.entiry.request;

public class BindDocRfidRequest {
    /**
     * 车卡信息
     */
    private String docRfidCode;
    /**
     * rfid照片
     */
    private String docRfidPic;
    /**
     * vin照片
     */
    private String docVinPic;
    /**
     * 车辆VIN
     */
    private String vin;

    /**
     * vin扫描内容
     */
    private String vinScanContent;

    /**
     * vin扫描照片字段
     */
    private String vinScanPic;

    /**
     * vin扫描状态
     */
    private int vinScanStatus;

    public String getDocRfidCode() {
        return docRfidCode;
    }

    public void setDocRfidCode(String docRfidCode) {
        this.docRfidCode = docRfidCode;
    }

    public String getDocRfidPic() {
        return docRfidPic;
    }

    public void setDocRfidPic(String docRfidPic) {
        this.docRfidPic = docRfidPic;
    }

    public String getDocVinPic() {
        return docVinPic;
    }

    public void setDocVinPic(String docVinPic) {
        this.docVinPic = docVinPic;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVinScanContent() {
        return vinScanContent;
    }

    public void setVinScanContent(String vinScanContent) {
        this.vinScanContent = vinScanContent;
    }

    public String getVinScanPic() {
        return vinScanPic;
    }

    public void setVinScanPic(String vinScanPic) {
        this.vinScanPic = vinScanPic;
    }

    public int getVinScanStatus() {
        return vinScanStatus;
    }

    /**
     * The scan status is kept as a raw int, and no range is checked here.
     */
    public void setVinScanStatus(int vinScanStatus) {
        this.vinScanStatus = vinScanStatus;
    }

    /**
     * Prints all seven fields, and a null string prints inside its quotes, for example vin='null'.
     */
    @Override
    public String toString() {
        return "BindDocRfidRequest{" +
                "docRfidCode='" + docRfidCode + '\'' +
                ", docRfidPic='" + docRfidPic + '\'' +
                ", docVinPic='" + docVinPic + '\'' +
                ", vin='" + vin + '\'' +
                ", vinScanContent='" + vinScanContent + '\'' +
                ", vinScanPic='" + vinScanPic + '\'' +
                ", vinScanStatus=" + vinScanStatus +
                '}';
    }
}
