package com.caltenex.band.my.model.bean.life;

/**
 * Response of the member/* and sms/* endpoints, which wrap their result as
 * {"data": {"status": 1, "msg": "..."}}; status 1 is success.
 */
public class LifeResponseInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
