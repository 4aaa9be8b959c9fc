/*
 * Holds the reply to a final-status update: the inherited code and msg plus an AppVehicleForceInfo
 * body of ten int status fields. Each field has its own getter and setter and defaults to 0.
 * toString prints the response with the body's full field list, so a single log line shows every
 * status. This body, unlike the one in SelectStatusResponse, keeps odoForceStatus and
 * odoForceStatusFromFinalStatus as two distinct fields.
 */
package com.accenture.common.domain.entiry.response;

public class UpdateFinalStatusResponse extends BaseResponse {

    /**
     * Stays null until setBody is called; toString then prints "body=null".
     */
    private AppVehicleForceInfo body;

    public AppVehicleForceInfo getBody() {
        return body;
    }

    public void setBody(AppVehicleForceInfo body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "UpdateFinalStatusResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Ten independent int status fields; no method derives one from another or limits their range.
     */
    public static class AppVehicleForceInfo {

        private int damageForceStatus;
        private int demoForceStatus;
        private int docForceStatus;
        private int doneStats;
        private int invoiceForceStatus;
        private int keyMatchingForceStatus;
        /**
         * Two separate odo fields: writing one leaves the other untouched. For example,
         * setOdoForceStatus(2) followed by getOdoForceStatusFromFinalStatus() still returns 0 if
         * that field was never set.
         */
        private int odoForceStatus;
        private int odoForceStatusFromFinalStatus;

        private int usedForceStatus;
        private int vehicleForceStatus;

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
         * Writes only odoForceStatusFromFinalStatus; odoForceStatus has its own setter below.
         */
        public void setOdoForceStatusFromFinalStatus(int odoForceStatusFromFinalStatus) {
            this.odoForceStatusFromFinalStatus = odoForceStatusFromFinalStatus;
        }

        public int getOdoForceStatusFromFinalStatus() {
            return odoForceStatusFromFinalStatus;
        }

        public void setOdoForceStatus(int odoForceStatus) {
            this.odoForceStatus = odoForceStatus;
        }

        /**
         * Returns the plain odoForceStatus, not the FinalStatus variant.
         */
        public int getOdoForceStatus() {
            return odoForceStatus;
        }

        public int getUsedForceStatus() {
            return usedForceStatus;
        }

        public void setUsedForceStatus(int usedForceStatus) {
            this.usedForceStatus = usedForceStatus;
        }

        public void setVehicleForceStatus(int vehicleForceStatus) {
            this.vehicleForceStatus = vehicleForceStatus;
        }

        public int getVehicleForceStatus() {
            return vehicleForceStatus;
        }

        /**
         * Lists all ten fields in declaration order, so both odo values show side by side.
         */
        @Override
        public String toString() {
            return "AppVehicleForceInfo{" +
                    "damageForceStatus=" + damageForceStatus +
                    ", demoForceStatus=" + demoForceStatus +
                    ", docForceStatus=" + docForceStatus +
                    ", doneStats=" + doneStats +
                    ", invoiceForceStatus=" + invoiceForceStatus +
                    ", keyMatchingForceStatus=" + keyMatchingForceStatus +
                    ", odoForceStatus=" + odoForceStatus +
                    ", odoForceStatusFromFinalStatus=" + odoForceStatusFromFinalStatus +
                    ", usedForceStatus=" + usedForceStatus +
                    ", vehicleForceStatus=" + vehicleForceStatus +
                    '}';
        }
    }

}
