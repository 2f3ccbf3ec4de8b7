package io.selvonix.lnjk.bean;

/**
 * Result of reading an ID card photo: the name and ID number found on it.
 */
public class OcrBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OcrResultBean ocrResult;

        public OcrResultBean getOcrResult() {
            return ocrResult;
        }

        public static class OcrResultBean {
            private String name;
            private String idnum;

            public String getName() {
                return name;
            }

            public String getIdnum() {
                return idnum;
            }
        }
    }
}
