package com.brilerio.regalutilitylib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 將JSON字串排版成一行一個成員，依層級縮排，行與行之間以"\r\n"分隔
 */
public class JsonFormater {

    public static String format(String json) throws JSONException {
        Object value = new JSONTokener(json).nextValue();
        // Text that is neither an object nor an array fails the cast, and writeJSON's catch skips it.
        String formatted = value instanceof JSONArray ? ((JSONArray) value).toString(4) : ((JSONObject) value).toString(4);
        // toString(4) breaks lines with "\n" only; the replace gives the "\r\n" separators the log
        // files use.
        return formatted.replace("\n", "\r\n");
    }
}
