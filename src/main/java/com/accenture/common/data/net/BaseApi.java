/*
 * Holds the named server environments and the shared base address that request classes put in
 * front of their paths. Each URLKeyValue pairs an environment name with a URL. getUrl looks an
 * entry up by name, and setUrl switches API_BASE_URL, which starts as the prod address.
 */
package com.accenture.common.data.net;

public interface BaseApi {
    final class BaseUrl {
        public static URLKeyValue prodValue = new URLKeyValue("prod", "https://prod.service.example");

        public static URLKeyValue prod_230207Value = new URLKeyValue("prod230207", "https://prod2.service.example");
        public static URLKeyValue preValue = new URLKeyValue("pre", "https://preprod.service.example");
        public static URLKeyValue devValue = new URLKeyValue("dev", "https://dev.service.example");
        public static URLKeyValue uatValue = new URLKeyValue("uat", "https://uat.service.example/");
        public static URLKeyValue toBeProdValue = new URLKeyValue("To_be_prod", "https://prod.service.example");
        public static URLKeyValue pocValue = new URLKeyValue("poc", "https://dev.service.example");
        /**
         * prod_230207Value is not in this array, so neither getUrl nor setUrl ever matches its
         * name.
         */
        public static URLKeyValue[] allConfig = {prodValue, preValue, devValue, uatValue,toBeProdValue, pocValue};
        static String API_BASE_URL = prodValue.Url;



        private BaseUrl() {
        }

        /**
         * Returns the first entry whose name equals env exactly, or the prod address for an
         * unknown name; a null env throws NullPointerException.
         */
        public static String getUrl(String env) {
            for (URLKeyValue url : allConfig) {
                if (env.equals(url.name)) {
                    return url.Url;
                }
            }
            return prodValue.Url;
        }

        /**
         * An unknown name leaves API_BASE_URL unchanged, and URL constants that already-loaded
         * classes built from it keep the old value.
         */
        public static void setUrl(String env) {
            for (URLKeyValue url : allConfig) {
                if (env.equals(url.name)) {
                    API_BASE_URL = url.Url;
                }
            }
        }
    }

    class URLKeyValue {
        public URLKeyValue(String name, String Url) {
            this.name = name;
            this.Url = Url;
        }

        public String name;
        public String Url;
    }
}
