/*
 * Hand-builds flat JSON object text from maps and JSONObjects with keys in a fixed order, and
 * converts a JSONObject back into a map. Every value is turned into a string and quoted, so
 * numbers, booleans and nested objects all appear as JSON strings.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class HttpParam {

    public static String map2JsonString(HashMap<String, Object> senddata) {
        String text = "{";
        SortedSet<String> keysSet;
        // TreeSet sorts keys case-sensitively, so upper-case keys come before lower-case ones;
        // example {b=1, a=x} gives {"a":"x","b":"1"}.
        keysSet = new TreeSet<String>(senddata.keySet());
        for (String key : keysSet) {
            // A null value becomes the string "null", not JSON null.
            String value = String.valueOf(senddata.get(key));
            text += JSONObject.quote(key) + ":" + JSONObject.quote(value);
            text += ",";
        }
        // Strips the one trailing comma; an empty map yields {}.
        text = text.replaceAll(",$", "") + "}";
        return text;
    }

    public static String map2JsonURLEncodeString(HashMap<String, Object> senddata) {
        String text = "{";
        SortedSet<String> keysSet;
        keysSet = new TreeSet<String>(senddata.keySet());
        for (String key : keysSet) {
            String value = String.valueOf(senddata.get(key));
            try {
                // Example: "a b&c" becomes "a+b%26c" before quoting; an entry whose encoding
                // throws is left out entirely.
                value = URLEncoder.encode(value, "UTF-8");
                text += JSONObject.quote(key) + ":" + JSONObject.quote(value);
                text += ",";
            } catch (UnsupportedEncodingException e) {
                BnLog.catchLog(e);
            }catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        text = text.replaceAll(",$", "") + "}";
        BnLog.d("HttpParam json result: " + text);
        return text;
    }

    /**
     * 将JSONObject按照key升序（忽略大小写）排序
     *
     * @return String
     */
    public static String ksort(JSONObject parm) {
        String text = "{";
        String[] arr = new String[parm.length()];
        Iterator it = parm.keys();
        int i = 0;
        while (it.hasNext()) {
            arr[i] = (String) it.next();
            i++;
        }
        Arrays.sort(arr, String.CASE_INSENSITIVE_ORDER);
        for (String key : arr) {
            // opt returns nested objects as JSONObject, whose text is then embedded as a quoted
            // string.
            String value = String.valueOf(parm.opt(key));
            text += JSONObject.quote(key) + ":" + JSONObject.quote(value);
            text += ",";
        }
        text = text.replaceAll(",$", "") + "}";
        return text;
    }

    /**
     * 将jsonobject转换为map
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        Iterator it = json.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // The copy is shallow: nested objects and arrays stay JSONObject or JSONArray values.
            result.put(key, json.opt(key));
        }
        BnLog.i("HttpParam json : " + json);
        BnLog.i("HttpParam map : " + result);
        return result;
    }
}
