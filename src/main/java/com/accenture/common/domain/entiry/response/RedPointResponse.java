/*
 * Carries the red-dot indicator reply: the inherited code and msg plus an AppRedPointInfo body
 * with two integer flags that callers compare against the class constants.
 */
package com.accenture.common.domain.entiry.response;

public class RedPointResponse extends BaseResponse {

  private AppRedPointInfo body;

  public AppRedPointInfo getBody() {
    return body;
  }

  public void setBody(AppRedPointInfo body) {
    this.body = body;
  }

  @Override
  public String toString() {
    // A null body prints as "null"; otherwise the nested toString output is embedded.
    return "RedPointResponse{" +
      "body=" + body +
      ", code=" + code +
      ", msg='" + msg + '\'' +
      '}';
  }

  public static class AppRedPointInfo {

    /**
     * HAS_REMINDER : 有綁定安全箱（安全箱有綁定車輛）
     */
    public static final int HAS_REMINDER = 1;
    /**
     * HAS_WARNING : 安全箱有警告車輛
     */
    public static final int HAS_WARNING = 1;
    /**
     * HAS_REMINDER and HAS_WARNING both equal 1, so each flag must be tested on its own field
     * (reminderStatus == HAS_REMINDER, warningStatus == HAS_WARNING); an unset field stays 0 and
     * matches neither.
     */
    private int reminderStatus;
    private int warningStatus;

    public int getReminderStatus() {
      return reminderStatus;
    }

    public void setReminderStatus(int reminderStatus) {
      this.reminderStatus = reminderStatus;
    }

    public int getWarningStatus() {
      return warningStatus;
    }

    public void setWarningStatus(int warningStatus) {
      this.warningStatus = warningStatus;
    }

    @Override
    public String toString() {
      return "AppRedPointInfo{" +
        "reminderStatus=" + reminderStatus +
        ", warningStatus=" + warningStatus +
        '}';
    }
  }

}
