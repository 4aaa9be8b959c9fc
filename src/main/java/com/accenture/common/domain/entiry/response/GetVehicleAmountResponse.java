/*
 * Holds a pair of counts, doneAmount and undoneAmount, in a Body beside BaseResponse's code and
 * msg. Both counts start at 0 and are stored as given, so negative values are not rejected.
 */
package com.accenture.common.domain.entiry.response;

public class GetVehicleAmountResponse extends BaseResponse{

    /**
     * Null until setBody runs.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "GetVehicleAmountResponse{" +
                "body=" + body +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * The two counts are independent ints and no total is kept, so a caller wanting the sum adds
     * getDoneAmount and getUndoneAmount itself; for example, 3 and 5 give 8.
     */
    public static class Body {
        private int doneAmount;
        private int undoneAmount;

        public int getDoneAmount() {
            return doneAmount;
        }

        public void setDoneAmount(int doneAmount) {
            this.doneAmount = doneAmount;
        }

        public int getUndoneAmount() {
            return undoneAmount;
        }

        public void setUndoneAmount(int undoneAmount) {
            this.undoneAmount = undoneAmount;
        }

        @Override
        public String toString() {
            return "AppRfidInfo{" +
                    "doneAmount=" + doneAmount +
                    ", undoneAmount=" + undoneAmount +
                    '}';
        }
    }
}
