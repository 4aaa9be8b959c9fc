/*
 * Holds the status-selection reply: the inherited code and msg plus a Body of nine int status
 * fields. Each field is set and read on its own and defaults to 0 when unset. Neither class
 * overrides toString, so printing either one shows the default Object form.
 */
package com.accenture.common.domain.entiry.response;

public class SelectStatusResponse extends BaseResponse {

  private Body body;

  public Body getBody() {
    return body;
  }

  public void setBody(Body body) {
    this.body = body;
  }

  /**
   * Nine independent int fields with no derived values; the setters accept any int, including
   * negatives.
   */
  public static class Body {

    private int damageForceStatus;
    private int demoForceStatus;
    private int docForceStatus;
    /**
     * The field is spelled doneStats, and its accessors use that same spelling.
     */
    private int doneStats;
    private int invoiceForceStatus;
    private int keyMatchingForceStatus;

    private int odoForceStatus;
    private int vehicleForceStatus;

    private int usedForceStatus;

    public int getDamageForceStatus() {
      return damageForceStatus;
    }

    public void setDamageForceStatus(int damageForceStatus) {
      this.damageForceStatus = damageForceStatus;
    }

    public int getDemoForceStatus() {
      return demoForceStatus;
    }

    public void setDemoForceStatus(int demoForceStatus) {
      this.demoForceStatus = demoForceStatus;
    }

    public int getDocForceStatus() {
      return docForceStatus;
    }

    public void setDocForceStatus(int docForceStatus) {
      this.docForceStatus = docForceStatus;
    }

    public int getDoneStats() {
      return doneStats;
    }

    public void setDoneStats(int doneStats) {
      this.doneStats = doneStats;
    }

    public int getInvoiceForceStatus() {
      return invoiceForceStatus;
    }

    public void setInvoiceForceStatus(int invoiceForceStatus) {
      this.invoiceForceStatus = invoiceForceStatus;
    }

    public int getKeyMatchingForceStatus() {
      return keyMatchingForceStatus;
    }

    public void setKeyMatchingForceStatus(int keyMatchingForceStatus) {
      this.keyMatchingForceStatus = keyMatchingForceStatus;
    }

    /**
     * Despite its name, this getter returns odoForceStatus, the value stored by setOdoForceStatus;
     * there is no getOdoForceStatus, so code must read the odo value through this method.
     */
    public int getOdoForceStatusFromFinalStatus() {
      return odoForceStatus;
    }

    public void setOdoForceStatus(int odoForceStatus) {
      this.odoForceStatus = odoForceStatus;
    }

    public int getVehicleForceStatus() {
      return vehicleForceStatus;
    }

    public void setVehicleForceStatus(int vehicleForceStatus) {
      this.vehicleForceStatus = vehicleForceStatus;
    }

    public int getUsedForceStatus() {
      return usedForceStatus;
    }

    public void setUsedForceStatus(int usedForceStatus) {
      this.usedForceStatus = usedForceStatus;
    }
  }

}
