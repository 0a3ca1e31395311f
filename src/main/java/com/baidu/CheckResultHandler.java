/*
 * Passes the raw request string to a supplied Checker and replies with JSON "result" 0 when the
 * check passes and -1 when it fails.
 */
package com.baidu;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResultHandler implements BridgeHandler {

    /**
     * Must be non-null, because handle calls it without a check.
     */
    private Checker checker;
    
    public CheckResultHandler(Checker checker) {
        this.checker = checker;
    }
    
    
    @Override
    public void handle(String data, BridgeCallback callback) {
        JSONObject resultJson = new JSONObject();
        
        if( checker.check(data) ) {
            try {
                resultJson.put("result", 0);
            } catch (JSONException e) {
            }
        } else {
            try {
                resultJson.put("result", -1);
            } catch (JSONException e) {
            }
        }
        if(callback != null) {
            callback.onResult(resultJson.toString());
        }
        
    }

    /**
     * Receives the request data exactly as handle got it, with no JSON parsing.
     */
    public interface Checker {
        boolean check(String packageName);
    }
}
