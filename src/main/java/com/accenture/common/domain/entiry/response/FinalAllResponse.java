/*
 * Wraps a server reply whose body lists final-status groups for one report. Each item pairs a
 * status code with its label text and a count, and allCount holds a single total. Code and message
 * come from BaseResponse, whose isOk is true only for 200, and body stays null until setBody is
 * called. The toString methods nest, so printing a Body also prints every item.
 */
package com.accenture.common.domain.entiry.response;

import java.util.List;

public class FinalAllResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body {
        private String reportId;
        /**
         * allCount is a primitive int, so a missing total reads as 0, and nothing here checks it
         * against the sum of the finalCount values.
         */
        private int allCount;
        /**
         * Null until set; toString then prints "null" instead of failing.
         */
        private List<FinalStatusInfoItem> finalStatusInfoList;

        public int getAllCount() {
            return allCount;
        }

        public void setAllCount(int allCount) {
            this.allCount = allCount;
        }

        public List<FinalStatusInfoItem> getFinalStatusInfoList() {
            return finalStatusInfoList;
        }

        public void setFinalStatusInfoList(List<FinalStatusInfoItem> finalStatusInfoList) {
            this.finalStatusInfoList = finalStatusInfoList;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        @Override
        public String toString() {
            return "Body{" +
                    "allCount=" + allCount +
                    ", finalStatusInfoList=" + finalStatusInfoList +
                    ", reportId='" + reportId + '\'' +
                    '}';
        }

        public static class FinalStatusInfoItem {
            /**
             * ALL_STATUS (1000) is a constant on the item class, and no method here assigns it to
             * finalStatus.
             */
            public static final int ALL_STATUS = 1000;
            private int finalCount;
            private int finalStatus;
            private String finalStatusInfo;

            public int getFinalCount() {
                return finalCount;
            }

            public void setFinalCount(int finalCount) {
                this.finalCount = finalCount;
            }

            public int getFinalStatus() {
                return finalStatus;
            }

            public void setFinalStatus(int finalStatus) {
                this.finalStatus = finalStatus;
            }

            public String getFinalStatusInfo() {
                return finalStatusInfo;
            }

            public void setFinalStatusInfo(String finalStatusInfo) {
                this.finalStatusInfo = finalStatusInfo;
            }

            @Override
            public String toString() {
                return "FinalStatusInfoItem{" +
                        "finalCount=" + finalCount +
                        ", finalStatus=" + finalStatus +
                        ", finalStatusInfo='" + finalStatusInfo + '\'' +
                        '}';
            }
        }
    }
}
