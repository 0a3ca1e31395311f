/*
 * Parses an NLU result with intent "get" into an event carrying a search keyword. parse returns
 * null for other intents or when the "object" entry is absent.
 */
package com.baidu;

import org.json.JSONObject;

public class GetCommand extends BaseEvent {
    private String keyword;

    private GetCommand(JSONObject top) {
        super(top);
        // Type 5 marks this event as a get command.
        type = 5;
    }

    public static BaseEvent parse(JSONObject top) {
        if (top == null) {
            return null;
        }
        //top一定为jsonObj
        String intent = top.optString("intent");
        if (!"get".equals(intent)) { //不是get指令
            return null;
        }
        JSONObject obj = top.optJSONObject("object");
        if (obj == null) {
            return null;
        }
        GetCommand callCommand = new GetCommand(top);
        // Unlike CallCommand, an empty or missing keyword still yields a command, with the keyword
        // set to an empty string.
        callCommand.keyword = obj.optString("keyword");
        return callCommand;
    }


    public String getKeyword() {
        return keyword;
    }
}
