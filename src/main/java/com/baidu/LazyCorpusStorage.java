/*
 * Converts phrase categories to and from JSON files. A per-category file holds ID, Name, Version,
 * MinImeCode, optional App and a "List" of {"Name": text} entries. The category index file holds a
 * "data" array of category headers that add hide and flag but have no List. loadEntries returns
 * the in-memory recent list for the recent category; for other ids it tries the category file and
 * then the default file. Read and parse errors are swallowed and reported as null, or as false for
 * saves.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.lazy.LazyCorpusManger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyCorpusStorage
{
    /**
     * Returns null for an empty recent list. A category file that yields at least one entry wins.
     * Otherwise every category except My deletes its compressed file and parses the default file.
     * The My category instead returns whatever the first attempt left: null, or an empty list when
     * the file had an empty List.
     */
    public static ArrayList<CateItem.CorpusEntry> loadEntries(int catID)
    {
        if(catID ==
                LazyCorpusManger.DefaultLazy.LAZY_RECENT.getId())
        {
            CateItem recent =
                    LazyCorpusManger.getInstance().getRecentCategory();
            if((recent != null) && (recent.items != null) &&
                            (recent.items.size() > 0))
            {
                return recent.items;
            }

            return null;
        }

        ArrayList<CateItem.CorpusEntry> items = null;
        String string = null;

        string = readFileText(InputCoreManager.getApplication(),
                LazyCorpusManger.getCategoryPath(catID));

        if(string != null)
        {
            try
            {
                JSONObject json = new JSONObject(string);
                JSONArray array =json.optJSONArray("List");
                items = parseEntries(array);
                if(items != null && items.size() > 0)
                {
                    return items;
                }
            }
            catch(Exception e){}
        }

        try
        {
            if(catID != LazyCorpusManger.DefaultLazy.LAZY_MY.getId()){
                File compressedFile = new File(LazyCorpusManger.getCompressedPath(catID));
                if(compressedFile.exists()) compressedFile.delete();
                string =
                        readFileText(InputCoreManager.getApplication(),
                                LazyCorpusManger.getDefaultPath(catID));
                // A blank default file returns null without attempting the JSON parse.
                if(string == null || string.trim().length() == 0) return null;
                JSONObject json = new JSONObject(string);
                JSONArray array = json.optJSONArray("List");
                items = parseEntries(array);
            }
        }
        catch(Exception je){}

        return items;
    }

    public static CateItem readCategory(String filePath, boolean parseItems)
    {
        Context context = InputCoreManager.getApplication();
        String string = readFileText(context, filePath);
        return parseCategory(string, parseItems);
    }

    /**
     * Returns null for an empty name, for an asset path with no context, or on any exception. The
     * buffer is sized from available() and filled by a single read, then decoded with the platform
     * default charset.
     */
    private static String readFileText(Context context, String fileName)
    {
        if(TextUtils.isEmpty(fileName))
            return null;

        // paths under "lazy/" are read from the assets
        boolean fromAssets = false;
        if(fileName.startsWith("lazy/"))
        {
            fromAssets = true;
            if(context == null)
                return null;
        }

        byte[] buffer = null;
        InputStream stream = null;
        try
        {
            stream = fromAssets ?
                    BaseFileUtils.openAssetFile(context, fileName) :
                    new FileInputStream(fileName);
            buffer = new byte[stream.available()];
            stream.read(buffer);
        }
        catch(Exception e)
        {
            buffer = null;
        }
        finally
        {
            if(stream != null)
            {
                try{stream.close();}
                catch(Exception e){}
            }
        }
        return (buffer == null) ? null : new String(buffer);
    }

    /**
     * Any parse failure returns null instead of throwing.
     */
    public static CateItem parseCategory(String string, boolean parseItems)
    {
        CateItem category = null;
        try
        {
            JSONObject json = new JSONObject(string);
            category = parseCategoryJson(json, parseItems);
        }
        catch(Exception e){}
        return category;
    }

    /**
     * opt getters tolerate missing keys and use their defaults. Entries are parsed only when
     * requested and a List exists; otherwise `items` keeps whatever CateItem sets by default.
     */
    private static CateItem parseCategoryJson(
            JSONObject json, boolean parseItems)
    {
        CateItem category = new CateItem();
        JSONArray array;

        category.id = json.optInt("ID");
        category.mName = json.optString("Name");
        category.version = json.optInt("Version");
        category.mImeCode = json.optString("MinImeCode");
        category.app = json.optString("App");
        category.hidden = json.optBoolean("hide");
        category.flag = json.optInt("flag");

        array = json.optJSONArray("List");
        if(array != null && parseItems)
            category.items = parseEntries(array);
        return category;
    }

    /**
     * A null array gives null rather than an empty list. Each element's Name becomes one entry, in
     * array order.
     */
    private static ArrayList<CateItem.CorpusEntry> parseEntries(JSONArray array)
    {
        ArrayList<CateItem.CorpusEntry> items = null;
        if(array != null)
        {
            items = new ArrayList<CateItem.CorpusEntry>();
            JSONObject jsonItem;
            CateItem.CorpusEntry item;
            for(int i = 0; i < array.length(); i++)
            {
                item = new CateItem.CorpusEntry();
                jsonItem = array.optJSONObject(i);
                item.text = jsonItem.optString("Name");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns false for a null category, on a write failure, or if closing the stream fails; the
     * false from the finally block overrides the true that follows.
     */
    public static boolean saveCategory(String filePath, CateItem category)
    {
        if(category == null)
            return false;

        OutputStream stream = null;
        try
        {
            stream = new FileOutputStream(new File(filePath));
            stream.write(toJsonString(category).getBytes());
            stream.flush();
        }
        catch(Exception e)
        {
            return false;
        }
        finally
        {
            if(stream != null)
            {
                try{ stream.close(); }
                catch(Exception e){ return false; }
            }
        }

        return true;
    }

    /**
     * accumulate on a fresh object adds each key once, like put. hide and flag are not written
     * here, so per-category files never carry them; App is written only when it is non-empty.
     */
    public static String toJsonString(CateItem category)
    {
        JSONObject jsonCat = new JSONObject();
        try
        {
            jsonCat.accumulate("ID", category.id);
            jsonCat.accumulate("Name", category.mName);
            jsonCat.accumulate("Version", category.version);
            jsonCat.accumulate("MinImeCode", category.mImeCode);
            if(!TextUtils.isEmpty(category.app))
                jsonCat.accumulate("App", category.app);
            JSONArray jsonList = new JSONArray();
            JSONObject jsonItem;
            for(CateItem.CorpusEntry item : category.items)
            {
                jsonItem = new JSONObject();
                jsonItem.accumulate("Name", item.text);
                jsonList.put(jsonItem);
            }
            jsonCat.put("List", jsonList);
        }
        catch(JSONException e){}
        return jsonCat.toString();
    }

    /**
     * Writes headers only, through toJsonObject, so entries stored in `items` are not part of this
     * file.
     */
    public static void saveCategories(
            ArrayList<CateItem> list, String filePath)
    {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for(CateItem category: list)
        {
            array.put(toJsonObject(category));
        }
        try
        {
            json.put("data", array);
        }
        catch(JSONException e){}
        byte[] data = json.toString().getBytes();
        FileHelper.writeBytes(filePath, data);
    }

    public static JSONObject toJsonObject(CateItem category)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.accumulate("ID", category.id);
            json.accumulate("Name", category.mName);
            json.accumulate("Version", category.version);
            json.accumulate("MinImeCode", category.mImeCode);
            json.accumulate("App", category.app);
            json.accumulate("hide", category.hidden);
            json.accumulate("flag", category.flag);
        }
        catch(JSONException e){}
        return json;
    }

    /**
     * Returns null for a missing or blank file, and also when the "data" array is absent, because
     * getJSONArray throws. Entries are never parsed here.
     */
    public static ArrayList<CateItem> loadCategoryList(String filePath)
    {
        ArrayList<CateItem> list = null;
        String string = readFileContents(filePath);
        if(string != null && string.trim().length() != 0)
        {
            try
            {
                JSONObject json = new JSONObject(string);
                JSONArray array = json.getJSONArray("data");
                list = new ArrayList<CateItem>();
                CateItem category;
                JSONObject data;
                for(int i = 0; i < array.length(); i++)
                {
                    data = array.optJSONObject(i);
                    category = parseCategoryJson(data, false);
                    if(category != null) list.add(category);
                }
            }
            catch(Exception e)
            {
                list = null;
            }
        }
        return list;
    }

    /**
     * Returns null when the file does not exist or reads as empty.
     */
    public static String readFileContents(String filePath)
    {
        String string = null;
        File file = new File(filePath);
        if(file.exists())
        {
            byte[] data = FileHelper.readBytes(file.getAbsolutePath(), false);
            if(data != null && data.length > 0)
            {
                string = new String(data);
            }
        }
        return string;
    }
}
