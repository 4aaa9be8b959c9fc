package com.accenture.common.domain.entiry.response;

/**
 * What OCR read on an invoice: VIN, date (yyyyMMdd) and the id of the stored picture.
 */
public class ScanOcrResponse extends BaseResponse {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String vin;
        /**
         * This is text in yyyyMMdd form. Parse it with that exact pattern, because the ISO date
         * parser expects dashes.
         */
        private String date;
        /**
         * This is the id of the picture already stored, not a local file path.
         */
        private String picId;

        public String getVin() {
            return vin;
        }

        public String getDate() {
            return date;
        }

        public String getPicId() {
            return picId;
        }
    }
}
