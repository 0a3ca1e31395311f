/*
 * Turns a JSON text into a list of OperatingBean objects. It reads the "activities" array first
 * and then the "skin_activities" array, and puts the beans from both into one list. parseObject
 * casts its argument and hands it to parse. parse returns null when the text is not a JSON object
 * or when both arrays are missing or empty. parseBeans fills each bean field by field from optX
 * lookups, so missing keys take defaults.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.event.OperatingBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link OperatingBean}的解析类
 */
public class OperatingParser implements ObjectParser {

    /**
     * The argument must be a String; anything else throws ClassCastException here.
     */
    @Override
    public Object parseObject(final Object obj) {
        return parse((String) obj);
    }

    /**
     * 解析字符串
     * 
     * @param jsonString 数据
     * @return List<OperatingBean>
     */
    public List<OperatingBean> parse(final String jsonString) {
        // root stays null when the JSONObject constructor throws, so malformed text makes parse
        // return null instead of throwing.
        JSONObject root = null;
        try {
            root = new JSONObject(jsonString);
        } catch (JSONException exception) {
            /* do nothing */
        }
        if (root == null) {
            return null;
        }
        JSONArray activities = root.optJSONArray("activities");
        JSONArray skinactivities = root.optJSONArray("skin_activities");
        // For example, {"activities":[]} with no skin_activities returns null, while
        // {"activities":[{}]} returns a list holding one bean with default fields.
        if ((activities == null || activities.length() == 0) && (skinactivities == null || skinactivities.length() == 0)) {
            return null;
        }
        List<OperatingBean> list = new ArrayList<OperatingBean>();
        // parseBeans appends to the list it is given and returns that same list, so activity beans
        // always come before skin beans.
        list = parseBeans(list, activities);
        list = parseBeans(list, skinactivities);
        return list;
    }
    
    /**
     * 解析具体beans
     * @param list 待返回的list
     * @param activitiesOrSkinActivities activities or skinactivities 
     * @return List<OperatingBean>
     */
    private List<OperatingBean> parseBeans(List<OperatingBean> list, JSONArray activitiesOrSkinActivities) {
        if (activitiesOrSkinActivities == null) {
            return list;
        }
        // The loop index becomes the bean's priority, so it restarts at 0 for the second array.
        // Two activities and one skin activity get priorities 0, 1, 0.
        for (int i = 0; i < activitiesOrSkinActivities.length(); ++i) {
            try {
                // Any JSONException, such as an element that is not an object, drops only that
                // bean.
                JSONObject activityJson = activitiesOrSkinActivities.getJSONObject(i);
                final OperatingBean bean = new OperatingBean();
                bean.setId(activityJson.optInt("id"));
                bean.setName(activityJson.optString("name"));
                bean.setDesc(activityJson.optString("desc"));

                // The icon, background, voice image and time arrays are filled in place through
                // their getters, so each getter must return an array with room for these indexes.
                bean.getIcons()[0] = activityJson.optString("icon_url");
                bean.getIcons()[1] = activityJson.optString("icon480");
                bean.getIcons()[2] = activityJson.optString("icon720");
                bean.getIcons()[3] = activityJson.optString("icon1080");
                
                bean.getIconsX()[0] = activityJson.optString("icon_url_x");
                bean.getIconsX()[1] = activityJson.optString("icon480_x");
                bean.getIconsX()[2] = activityJson.optString("icon720_x");
                bean.getIconsX()[3] = activityJson.optString("icon1080_x");
               
                bean.setActivityUrl(activityJson.optString("activity_url"));
                // Slot 0 holds begin, slot 1 holds mdate and slot 2 holds end, whatever order they
                // are written in. A missing key gives 0.
                bean.getTimes()[0] = activityJson.optLong("begin");
                bean.getTimes()[2] = activityJson.optLong("end");
                bean.getTimes()[1] = activityJson.optLong("mdate");
                // show_type defaults to 1 when the key is absent.
                bean.setType(activityJson.optInt("show_type", 1));
                bean.setCandidateWord(activityJson.optString("candidate_word"));
                bean.setPriority(i);
                // A missing key counts as "1", so colour wash is on unless the value is some other
                // string, such as "0".
                if (activityJson.optString("is_color_wash", "1").equals("1")) {
                    bean.setColorWash(true);
                } else {
                    bean.setColorWash(false);
                }
                bean.getBackgrounds()[0] = activityJson.optString("background");
                bean.getBackgrounds()[1] = activityJson.optString("background480");
                bean.getBackgrounds()[2] = activityJson.optString("background720");
                bean.getBackgrounds()[3] = activityJson.optString("background1080");
                
                String[] wordingstr = new String[] {"scale_string", "scale_string480",
                        "scale_string720", "scale_string1080" };

                // temp maps each density index j to the chunk slot it fills, which here is the
                // same index.
                int[] temp = new int[]{0,1,2,3};
                for (int j = 0; j < temp.length; j++) {
                    String scaleString = activityJson.optString(wordingstr[j]);
                    if (!TextUtils.isEmpty(scaleString)) {
                        // Splits on runs of commas and pipes: "10,20|300,40,,3|16" gives 10, 20,
                        // 300, 40, 3, 16. Exactly six parts build a Chunk. Any other count leaves
                        // that slot unchanged.
                        String[] strs = scaleString.split("[,|]+");
                        if (null != strs) {
                            if (6 == strs.length) {
                                try {
                                    int xoffset = Integer.parseInt(strs[0].trim());
                                    int yoffset = Integer.parseInt(strs[1].trim());
                                    int width = Integer.parseInt(strs[2].trim());
                                    int height = Integer.parseInt(strs[3].trim());
                                    int gravity = Integer.parseInt(strs[4].trim());
                                    int textsize = Integer.parseInt(strs[5].trim());
                                    OperatingBean.Chunk chunk = new OperatingBean.Chunk(xoffset, yoffset, width, height, gravity, textsize);
                                    // A part that is not an integer skips only this density's
                                    // chunk, and the other densities are still parsed.
                                    bean.getChunks()[temp[j]] = chunk;
                                } catch (NumberFormatException exception) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                }

                // draw_type defaults to -1 when the key is absent.
                bean.setDrawType(activityJson.optInt("draw_type", -1));

                bean.setCandidateTitle(activityJson.optString("candiate_title"));

                bean.setActionType(activityJson.optString("action_type"));

                bean.setTabAddress(activityJson.optString("tab_address"));

                bean.setWebAddress(activityJson.optString("web_address"));

                bean.setPosition(activityJson.optInt("sort"));
                bean.setTabAddressForLite(activityJson.optString("tab_address_for_lite"));
                bean.setSwitch(activityJson.optInt("switch"));
                // 是否立即打开
                bean.setOpenImmediately(activityJson.optInt("open_immediately"));

                // 语音图片资源
                bean.getVoiceImages()[0] = activityJson.optString("voice_img_1080");
                bean.getVoiceImages()[1] = activityJson.optString("voice_img_480");
                bean.getVoiceImages()[2] = activityJson.optString("voice_img_720");
                bean.getVoiceImages()[3] = activityJson.optString("voice_img_1080");

                // A missing or empty skin_token array sets the tokens to null.
                JSONArray tokens = activityJson.optJSONArray("skin_token");
                if (tokens == null || tokens.length() == 0) {
                    bean.setSkinTokens(null);
                } else {
                    List<String> tokenList = new ArrayList<String>();
                    for (int j = 0; j < tokens.length(); j++) {
                        // A JSONException from getString drops the whole bean, not just this
                        // token.
                        tokenList.add(tokens.getString(j));
                    }
                    bean.setSkinTokens(tokenList);
                }

                // A bean is added only after all its fields have been read without a
                // JSONException.
                list.add(bean);
            } catch (JSONException exception) {
                /* do nothing */
            }
        }
        return list;
    }
}
