/*
 * Wraps one configured menu entry and runs it when clicked. execute logs the click, appends the id
 * to a comma-separated preference string under key 268, hides the keyboard, then opens either a
 * settings tab or a browser page. isCheckable reads that same preference, so once an id has run
 * through execute it returns false for that item. equals and hashCode depend only on id.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.util.Base64Encoder;
import com.baidu.util.ImeCommonParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单item实体类
 */
public class MenuItemBean implements MenuEntry {

    /**
     * 类型
     */
    public String clickType;

    /**
     * tabid
     */
    public String tabId;

    /**
     * altUrl
     */
    public String altUrl;

    /**
     * 排序值
     */
    public int position;

    /**
     * 是否是变异或者基线
     */
    public boolean hasVariant;

    /** menu ID */
    public int id;

    /** menu操作的名字 */
    public String name;

    /** menu描述 */
    public String desc;

    /** menu对应的URL */
    public String url;

    /**
     * 优先级
     */
    public int priority;

    /**
     * 左右时间戳
     */
    public long[] times;

    /**
     * 当前图标
     */
    private BitmapDrawable icon;

    /**
     * 协议intent
     */
    public Intent intent;

    /**
     * menu展示类型
     */
    public int menuShowType;
    
    /**
     * 皮肤token列表
     */
    private ArrayList<String> skinToken;

    @Override
    public Object getIconObject() {
        return getIcon();
    }

    /**
     * 构造函数：构建MenuItem
     * @param context
     *            : context
     * @param id
     *            : id
     * @param name
     *            : name
     * @param desc
     *            : desc
     * @param url
     *            : url
     * @param priority
     *            : 优先级
     * @param times
     *            :时间戳
     * @param tabId
     *            : tabId
     * @param altUrl
     *            : altUrl
     * @param position
     *            : 排序值
     * @param hasVariant
     *            : 是否是变异或者基线
     * @param menuShowType
     *            : menu展示类型
     * @param intentString
     *            : intent的uri字符串
     * 
     */
    public MenuItemBean(Context context, int id, String name, String desc, String url,
            int priority, long[] times, String clickType, String tabId, String altUrl, int position, boolean hasVariant, String intentString, int menuShowType,ArrayList<String> skinToken) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.url = url;
        this.priority = priority;
        this.times = times;
        this.clickType = clickType;
        this.tabId = tabId;
        this.altUrl = altUrl;
        this.position = position;
        this.hasVariant = hasVariant;
        // parseIntent yields null when intentString is null or cannot be parsed, so intent may be
        // null.
        this.intent = parseIntent(intentString);
        this.menuShowType = menuShowType;
        this.skinToken=skinToken;
    }

    /**
     * 执行菜单事件
     */
    @Override
    public void execute() {
        LogCollector.getInstance().addValue(50050, id);

        String idString = null;
        
        // Builds the clicked-id list by appending, e.g. stored "3,7" with id 9 becomes "3,7,9".
        // Repeat clicks are not deduplicated, so a second click gives "3,7,9,9", which isCheckable
        // still handles.
        idString = PrefsHolder.prefs.getString(268, null);
        if (idString != null) {
            idString = idString + "," + id;
        } else {
            idString = String.valueOf(id);
        }
        
        PrefsHolder.prefs.putString(268, idString);
        
        PrefsHolder.prefs.apply();
        
        // Skipped when no input service is set. The clip store is released and the keyboard hidden
        // before the new screen is launched.
        if (InputCoreManager.imeService != null) {
            ClipStore.getInstance(InputCoreManager.imeService).release();
            InputCoreManager.imeService.hideSoft(true);
        }

        if ("tab".equals(clickType)) {
            // The parsed tab position supplies width as "index" and height as "focus". For
            // example, width 2 and height 5 give {"index":2,"focus":5}, which is passed as a
            // string to launch code 88.
            Position tabPosition = TabPositionResolver.parseTabPosition(tabId);
            int showType = tabPosition.width;
            int settingPageId = tabPosition.height;
            JSONObject settingPageIds = new JSONObject();
            try {
                settingPageIds.put("index", showType);
                settingPageIds.put("focus", settingPageId);
            } catch (JSONException e) {
            }
            
            ActivityLauncher.launchByCode(InputCoreManager.getApplication(), (byte) 88,
                    settingPageIds.toString());
        } else {
            // A non-empty altUrl takes precedence over url.
            String path = TextUtils.isEmpty(altUrl) ? this.url : altUrl;
            ArrayList<String> getResultSkinUrl=this.skinToken;
            if(getResultSkinUrl!=null&&getResultSkinUrl.size()!=0)
            for (String token : skinToken) {
                boolean isPermit = false;
                if(!TextUtils.isEmpty(token)&&token.equals(ThemeManager.getCurrentThemeFileName())) {
                    isPermit = true;
                }
            if(isPermit){
                String encodedPhoneNum = Base64Encoder.B64Encode(
                        InputCoreManager.urlEncode(ImeCommonParam.getCUID(InputCoreManager.getApplication())), "UTF-8");
                path=path+"?cuid="+encodedPhoneNum+"&skintoken="+token;
            }
            }
            // The page opens with the resolved path, desc as its description and id as its menu
            // id.
            BrowseParam browseParam = new BrowseParam.Builder(
                    1).setUrl(path).setDescription(desc)
                    .setMenuId(id).setWebMode(1)
                    .build();
            ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, browseParam);
        }
    }

    public BitmapDrawable getIcon() {
        return icon;
    }

    public void setIcon(BitmapDrawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        if (hasVariant == false) {
            // Kind 2 is used when there is no variant or the theme version is 1. Only a variant
            // item under any other theme version uses kind 3.
            return MenuBarManager.getMenuKey((byte) 2, id);
        } else if (MenuBarManager.getThemeVersion() == 1) {
            return MenuBarManager.getMenuKey((byte) 2, id);
        } else {
            return MenuBarManager.getMenuKey((byte) 3, id);
        }
    }

    @Override
    public boolean isEnabled() {
        // Always false, whatever the item's state.
        return false;
    }

    @Override
    public boolean isVisible() {
        // Always false, like isEnabled.
        return false;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public MenuFunction getMenuFunction() {
        return MenuFunction.CLICK_INDEX_OTHER;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Returns null when no icon has been set, instead of dereferencing it.
        return getIcon() != null ? getIcon().getBitmap() : null;
    }

    /**
     * Stays 0 until setCode is called. getOrder returns it as the sort order.
     */
    private short code;

    public void setCode(short code) {
        this.code = code;
    }

    @Override
    public short getOrder() {
        return code;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof MenuItemBean)) {
            return false;
        }
        final MenuItemBean other = (MenuItemBean) o;
        // Two items with the same id are equal even if their name, url or other fields differ.
        return this.id == other.id ? true : false;
    }

    @Override
    public int hashCode() {
        // Matches equals by depending on id alone, e.g. id 4 hashes to 527 + 4 = 531.
        return 17 * 31 + this.id;
    }

    public int getPosition() {
        return position;
    }

    /**
     * 解析intent
     * @param string
     *            : intent to string
     * @return intent 实例
     */
    private Intent parseIntent(String string) {
        Intent intent = null;
        try {
            if (string != null) {
                intent = Intent.parseUri(string, Intent.URI_INTENT_SCHEME);
            }
        } catch (Exception ex) {
            ; // do nothing
        }
        return intent;
    }

    @Override
    public boolean isCheckable() {
        int[] noUserMenu = null;
        // Rebuilds the clicked ids from the string written by execute. An empty string is skipped
        // by the length check. A piece that is not numeric would make Integer.valueOf throw
        // NumberFormatException.
        String idString = PrefsHolder.prefs.getString(268, null);
        if (idString != null && idString.length() > 0) {
            String[] strings = idString.split(",");
            noUserMenu = new int[strings.length];
            for (int i = 0; i < strings.length; i++) {
                noUserMenu[i] = Integer.valueOf(strings[i]);
            }
        }
        if (noUserMenu != null) {
            for (int nums : noUserMenu) {
                // An item that has already been clicked is never checkable, whatever its show
                // type.
                if (this.id == nums) {
                    return false;
                }
            }
            
        }

        /* 一旦被点击，check状态失效。 */
        switch (menuShowType) {
        // 这里default无需处理
        case -1:
        case 0:
            return false;
        // Show types 1 and 2 make an unclicked item checkable. Types -1 and 0 return false
        // directly, and any other value falls through to false.
        case 1:
        case 2:
            return true;
        default:
            break;
        }
        
        return false;
    }
    
    public ArrayList<String> getSkinTokens() {
        // Returns the list given to the constructor.
        return skinToken;
    }

}
