/*
 * Wraps the login reply in two data layers: the outer data holds the status and message, and its
 * own data holds the user profile. Reaching a profile value takes getData().getData(), so both
 * layers must be present. Every profile field except isnew is a string, so numeric use needs
 * parsing; for example, the birth year is birthday.substring(0, 4) read as an int.
 */
package com.caltenex.band.my.model.bean;

/**
 * member/login result: data.status 1 is success, data.msg the server text, data.data the profile.
 */
public class LoginInfo {
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private int status;
        private String msg;
        private DataBean data;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        /**
         * Profile values arrive as text; isnew is 1 on a first login. birthday starts with the
         * four-digit year.
         */
        public static class DataBean {
            private int isnew;
            private String mobphone;
            private String username;
            private String gender;
            private String weight;
            private String tall;
            private String birthday;

            public int getIsnew() {
                return isnew;
            }

            public String getMobphone() {
                return mobphone;
            }

            public String getUsername() {
                return username;
            }

            public String getGender() {
                return gender;
            }

            public String getWeight() {
                return weight;
            }

            public String getTall() {
                return tall;
            }

            public String getBirthday() {
                return birthday;
            }
        }
    }
}
