/*
 * Turns a gateway JSON reply into a PayResult built from the respCode and respCodeMemo of its
 * "head" object, first passing the raw JSON text to CardChecker.log.
 */
package cn.mirero.support;

import cn.mirero.processor.CardChecker;
import cn.mirero.processor.PayResult;

import org.json.JSONObject;

final class ResponseParser {
    /**
     * Also attaches the "body" object as result.data, which is null when the reply has no object
     * under "body". Returns null when the reply is null or has no "head" object.
     */
    public static PayResult parseResponse(JSONObject jsonData) {
        PayResult result = null;
        if (jsonData != null) {
            CardChecker.log(jsonData.toString());
            JSONObject jsonObject = jsonData.optJSONObject("head");
            if (jsonObject != null) {
                JSONObject body = jsonData.optJSONObject("body");
                String respCode = (String) jsonObject.opt("respCode");
                String msg = (String) jsonObject.opt("respCodeMemo");
                result = new PayResult(respCode, msg);
                result.data = body;
            }
        }
        return result;
    }

    /**
     * Works like parseResponse but does not set result.data.
     */
    public static PayResult parseHead(JSONObject jsonData) {
        PayResult result = null;
        if (jsonData != null) {
            CardChecker.log(jsonData.toString());
            JSONObject jsonObject = jsonData.optJSONObject("head");
            if (jsonObject != null) {
                String respCode = (String) jsonObject.opt("respCode");
                String msg = (String) jsonObject.opt("respCodeMemo");
                result = new PayResult(respCode, msg);
            }
        }
        return result;
    }
}
