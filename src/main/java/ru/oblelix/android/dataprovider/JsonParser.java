/*
 * Reads typed values out of org.json objects and returns a default (0, "" or false) instead of
 * throwing when a key is absent, null or unreadable. getInt and getBool fall back on each other's
 * type, so a boolean field reads as 1 or 0 and a numeric field as true or false. getDate tries a
 * formatted date first and then epoch milliseconds. getMobileAppVersion uses getInt to turn the
 * version response into a two-element array.
 */
package ru.oblelix.android.dataprovider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class JsonParser {

    /** Helper functions **/

    public static int getInt(JSONObject json_object, String key) {
        // Absent or null keys give 0. If getInt throws, the value is reread as a boolean: true
        // gives 1 and anything else 0, so "flag": true gives 1.
        int val = 0;
        try {
            if (json_object.has(key)) {
                if (!json_object.isNull(key)) {
                    val = json_object.getInt(key);
                }
            }
        } catch (Exception e) {
            boolean boolVal = getBool(json_object, key);
            if (boolVal) {
                val = 1;
            } else {
                val = 0;
            }
        }
        return val;
    }

    /**
     * Absent, null or non-numeric values give 0.
     */
    public static long getLong(JSONObject json_object, String key) {
        long val = 0L;
        try {
            if (json_object.has(key)) {
                if (!json_object.isNull(key)) {
                    val = json_object.getLong(key);
                }
            }

        } catch (Exception e) {
        }
        return val;
    }

    public static String getString(JSONObject json_object, String key) {
        // Absent, null or unreadable values give an empty string.
        String val = "";
        try {
            if (json_object.has(key)) {
                if (!json_object.isNull(key)) {
                    val = json_object.getString(key);
                }
            }
        } catch (Exception e) {
        }
        return val;
    }

    public static Date getDate(JSONObject json_object, String key) {
        // A missing key gives "", which fails to parse; the fallback then reads getLong as 0 and
        // returns the epoch start. The pattern is parsed in the default time zone.
        String startDate = getString(json_object, key);
        // Kept only when an exception other than ParseException occurs.
        Date date = new Date();
        try {
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = dateFormatter.parse(startDate);
            } catch (ParseException e) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(getLong(json_object, key));
                date = calendar.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static boolean getBool(JSONObject json_object, String key) {
        // Absent or null gives false. A non-boolean value is retried as an int and is true only
        // above zero, so 2 gives true while 0 and -1 give false.
        boolean val = false;
        try {
            if (json_object.has(key)) {
                if (!json_object.isNull(key)) {
                    val = json_object.getBoolean(key);
                }
            }

        } catch (Exception e) {
            try {
                if (json_object.has(key)) {
                    if (!json_object.isNull(key)) {
                        if (json_object.getInt(key) > 0) {
                            val = true;
                        } else {
                            val = false;
                        }
                    }
                }
            } catch (Exception e2) {
            }

        }
        return val;
    }

    public static double getDouble(JSONObject json_object, String key) {
        double val = 0.0;
        try {
            if (json_object.has(key)) {
                if (!json_object.isNull(key)) {
                    val = json_object.getDouble(key);
                }
            }
        } catch (Exception e) {
        }
        return val;
    }

    public static float getFloat(JSONObject json_object, String key) {
        float val = 0;
        try {
            if (json_object.has(key)) {
                if (!json_object.isNull(key)) {
                    // Read as a double and then narrowed, so precision beyond a float is lost.
                    val = (float) json_object.getDouble(key);
                }
            }
        } catch (Exception e) {
        }
        return val;
    }


    public static int[] getMobileAppVersion(String json) {
        // Index 0 holds the app version and index 1 the server API version. A missing key gives 0,
        // but unparsable text makes the whole result null.
        int[] versions = new int[2];
        try {
            JSONObject object_json = new JSONObject(json);
            versions[0] = getInt(object_json, "mobile_app_version");
            versions[1] = getInt(object_json, "server_api_version");
        } catch (Exception e) {
            e.printStackTrace();
            versions = null;
        }

        return versions;
    }


}
