/*
 * Parses an NLU result with intent "call" into an event holding a contact name and phone number.
 * parse returns null when the intent differs, when the "object" entry is missing, or when both
 * name and number are empty.
 */
package com.baidu;

import android.text.TextUtils;

import org.json.JSONObject;

public class CallCommand extends BaseEvent {
    private String mName;
    private String phoneNumber;

    private CallCommand(JSONObject nlu) {
        super(nlu);
        // Type 2 marks this event as a call command.
        type = 2;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public static CallCommand parse(JSONObject top) {
        if (top == null) {
            return null;
        }
        //top一定为jsonObj
        String intent = top.optString("intent");
        if (!"call".equals(intent)) { //不是call指令
            return null;
        }
        JSONObject obj = top.optJSONObject("object");
        if (obj == null) {
            return null;
        }
        CallCommand callCommand = new CallCommand(top);
        callCommand.mName = obj.optString("name");
        callCommand.phoneNumber = obj.optString("number");
        // optString gives an empty string for missing keys, so one present field is enough; for
        // example, a number alone yields a command with an empty name.
        if (TextUtils.isEmpty(callCommand.mName)
                && TextUtils.isEmpty(callCommand.phoneNumber)) {
            return null;
        }
        return callCommand;
    }
}
