/*
 * Describes the report list reply: the inherited code and msg plus a Body that holds a bindSafeBox
 * flag and three lists of AppReportInfo. Each AppReportInfo carries integer status codes, text
 * fields, and two nested lists of AuditorInfo and Location entries. The types are plain holders
 * filled through setters and read through getters. No method computes or validates anything, so
 * the meaning of every int code rests with whoever fills and reads the object.
 */
package com.accenture.common.domain.entiry.response;

import java.util.ArrayList;
import java.util.List;

public class ReportListResponse extends BaseResponse {

  private Body body;

  public Body getBody() {
    return body;
  }

  public void setBody(Body body) {
    this.body = body;
  }

  @Override
  public String toString() {
    // Body is printed through its own toString, so the output nests down to each AppReportInfo and
    // AuditorInfo entry.
    return "ReportListResponse{" +
      "body=" + body +
      ", code=" + code +
      ", msg='" + msg + '\'' +
      '}';
  }

  /**
   * Groups the three report lists with the bindSafeBox flag; nothing ties the lists together, and
   * one report object may appear in more than one.
   */
  public static class Body {

    private int bindSafeBox;

    /**
     * The three lists have no initializer, so each stays null until its setter is called; readers
     * must check for null as well as for empty.
     */
    private List<AppReportInfo> dealerReportList;

    private List<AppReportInfo> todayReportList;

    private List<AppReportInfo> tomorrowPlanList;

    public int getBindSafeBox() {
      return bindSafeBox;
    }

    public void setBindSafeBox(int bindSafeBox) {
      this.bindSafeBox = bindSafeBox;
    }

    public List<AppReportInfo> getDealerReportList() {
      return dealerReportList;
    }

    public void setDealerReportList(List<AppReportInfo> dealerReportList) {
      this.dealerReportList = dealerReportList;
    }

    public List<AppReportInfo> getTodayReportList() {
      return todayReportList;
    }

    public void setTodayReportList(List<AppReportInfo> todayReportList) {
      this.todayReportList = todayReportList;
    }

    public List<AppReportInfo> getTomorrowPlanList() {
      return tomorrowPlanList;
    }

    public void setTomorrowPlanList(List<AppReportInfo> tomorrowPlanList) {
      this.tomorrowPlanList = tomorrowPlanList;
    }

    @Override
    public String toString() {
      return "Body{" +
        "bindSafeBox=" + bindSafeBox +
        ", dealerReportList=" + dealerReportList +
        ", todayReportList=" + todayReportList +
        ", tomorrowPlanList=" + tomorrowPlanList +
        '}';
    }

    /**
     * One report entry: int fields default to 0 and String fields to null until set, so 0 cannot
     * be told apart from "not supplied".
     */
    public static class AppReportInfo {

      private int auditPatternStatus;

      private int dealerId;

      private String dealerName;

      private int invoiceCheckStatus;

      private int myRoleType;

      private String rejectReason;

      private String reportId;

      private String reportName;

      private int reportStatus;

      private int safeBoxStatus;

      private int vehicleAmount;

      /**
       * Unlike the Body lists, this list and locationList start as empty ArrayLists, so a fresh
       * entry yields an empty list; a setter call can still replace it with null.
       */
      private List<AuditorInfo> auditorInfoList = new ArrayList<AuditorInfo>();

      private List<Location> locationList = new ArrayList<Location>();

      /**
       * Returns the stored list itself, so adding to the result changes this entry.
       */
      public List<Location> getLocationList() {
        return locationList;
      }

      public void setLocationList(List<Location> locationList) {
        this.locationList = locationList;
      }

      public int getAuditPatternStatus() {
        return auditPatternStatus;
      }

      public void setAuditPatternStatus(int auditPatternStatus) {
        this.auditPatternStatus = auditPatternStatus;
      }

      public int getDealerId() {
        return dealerId;
      }

      public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
      }

      public String getDealerName() {
        return dealerName;
      }

      public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
      }

      public int getInvoiceCheckStatus() {
        return invoiceCheckStatus;
      }

      public void setInvoiceCheckStatus(int invoiceCheckStatus) {
        this.invoiceCheckStatus = invoiceCheckStatus;
      }

      public int getMyRoleType() {
        return myRoleType;
      }

      public void setMyRoleType(int myRoleType) {
        this.myRoleType = myRoleType;
      }

      public String getRejectReason() {
        return rejectReason;
      }

      public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
      }

      public String getReportId() {
        return reportId;
      }

      public void setReportId(String reportId) {
        this.reportId = reportId;
      }

      public String getReportName() {
        return reportName;
      }

      public void setReportName(String reportName) {
        this.reportName = reportName;
      }

      public int getReportStatus() {
        return reportStatus;
      }

      public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
      }

      public int getSafeBoxStatus() {
        return safeBoxStatus;
      }

      public void setSafeBoxStatus(int safeBoxStatus) {
        this.safeBoxStatus = safeBoxStatus;
      }

      public int getVehicleAmount() {
        return vehicleAmount;
      }

      public void setVehicleAmount(int vehicleAmount) {
        this.vehicleAmount = vehicleAmount;
      }

      public List<AuditorInfo> getAuditorInfoList() {
        return auditorInfoList;
      }

      public void setAuditorInfoList(List<AuditorInfo> auditorInfoList) {
        this.auditorInfoList = auditorInfoList;
      }

      /**
       * uniteStatus and safeBoxBindStatus are separate ints set independently; nothing here keeps
       * them equal, so read whichever one the caller needs.
       */
      private int uniteStatus;  // 綁定安全箱狀態

      private int safeBoxBindStatus;  // 實際安全箱綁定狀態

      /**
       * 半年度稽查or年度稽查
       */
      private int auditType;

      public int getUniteStatus() {
        return uniteStatus;
      }

      public void setUniteStatus(int uniteStatus) {
        this.uniteStatus = uniteStatus;
      }

      public int getSafeBoxBindStatus() {
        return safeBoxBindStatus;
      }

      public void setSafeBoxBindStatus(int safeBoxBindStatus) {
        this.safeBoxBindStatus = safeBoxBindStatus;
      }

      public int getAuditType() {
        return auditType;
      }

      public void setAuditType(int auditType) {
        this.auditType = auditType;
      }

      /**
       * Prints fifteen fields but not locationList, so location data never appears in log output
       * from this method.
       */
      @Override
      public String toString() {
        return "AppReportInfo{" +
          "auditPatternStatus=" + auditPatternStatus +
          ", dealerId=" + dealerId +
          ", dealerName='" + dealerName + '\'' +
          ", invoiceCheckStatus=" + invoiceCheckStatus +
          ", myRoleType=" + myRoleType +
          ", rejectReason='" + rejectReason + '\'' +
          ", reportId='" + reportId + '\'' +
          ", reportName='" + reportName + '\'' +
          ", reportStatus=" + reportStatus +
          ", safeBoxStatus=" + safeBoxStatus +
          ", vehicleAmount=" + vehicleAmount +
          ", auditorInfoList=" + auditorInfoList +
          ", uniteStatus=" + uniteStatus +
          ", safeBoxBindStatus=" + safeBoxBindStatus +
          ", auditType=" + auditType +
          '}';
      }


      /**
       * A location row with a text type, a vehicle count and an optional address; it has no
       * toString, so printing it shows only the default Object form.
       */
      public static class Location {

        private String locationType;
        private int vehicleNum;
        private String address;

        /**
         * Leaves address null; use the three-argument form when an address is known.
         */
        public Location(String locationType, int vehicleNum) {
          this.locationType = locationType;
          this.vehicleNum = vehicleNum;
        }

        /**
         * Note the argument order: address comes first, ahead of locationType and vehicleNum.
         */
        public Location(String address ,String locationType, int vehicleNum) {
          this.locationType = locationType;
          this.vehicleNum = vehicleNum;
          this.address = address;
        }

        /**
         * Leaves every field at its default: null strings and a vehicleNum of 0.
         */
        public Location() {
        }

        public String getAddress() {
          return address;
        }

        public void setAddress(String address) {
          this.address = address;
        }

        public String getLocationType() {
          return locationType;
        }

        public void setLocationType(String locationType) {
          this.locationType = locationType;
        }

        public int getVehicleNum() {
          return vehicleNum;
        }

        public void setVehicleNum(int vehicleNum) {
          this.vehicleNum = vehicleNum;
        }
      }

      /**
       * One auditor attached to a report; type is matched against TYPE_MAJOR or TYPE_SECOND.
       */
      public static class AuditorInfo {

        /**
         * A type of 0 (never set) or any value other than 1 or 2 matches neither constant.
         */
        public static final int TYPE_MAJOR = 1;
        public static final int TYPE_SECOND = 2;

        private String auditorId;

        /**
         * Holds its own copy of a report id, separate from the enclosing AppReportInfo.reportId;
         * nothing here checks that the two agree.
         */
        private String reportId;

        private int type;

        private String userName;

        public String getAuditorId() {
          return auditorId;
        }

        public void setAuditorId(String auditorId) {
          this.auditorId = auditorId;
        }

        public String getReportId() {
          return reportId;
        }

        public void setReportId(String reportId) {
          this.reportId = reportId;
        }

        public int getType() {
          return type;
        }

        public void setType(int type) {
          this.type = type;
        }

        public String getUserName() {
          return userName;
        }

        public void setUserName(String userName) {
          this.userName = userName;
        }

        @Override
        public String toString() {
          return "AuditorInfo{" +
            "auditorId='" + auditorId + '\'' +
            ", reportId='" + reportId + '\'' +
            ", type=" + type +
            ", userName='" + userName + '\'' +
            '}';
        }
      }
    }
  }

}
