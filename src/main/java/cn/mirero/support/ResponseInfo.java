package cn.mirero.support;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseInfo {
    private String code;
    private JSONObject body;
    private JSONArray bodyArray;
    private String message;
    private String remark;

    /**
     * Only code and message are set; the other fields stay null.
     */
    public ResponseInfo(String code, String msg) {
        this.code = code;
        this.message = msg;
    }
}
