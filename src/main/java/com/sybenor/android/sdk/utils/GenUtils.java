/*
 * Builds debug strings for logging and holds small helpers. The print overloads render V8 arrays
 * and objects, maps, lists, intents and pairs, and print(Object) picks one by runtime type. The
 * private print(Object, int) carries an indent level down into nested maps and V8 objects, using
 * pad for indentation. The other helpers test blank text, replace substrings, split long messages
 * for logcat, log the current stack and check whether a service is running.
 */
package com.sybenor.android.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.List;
import java.util.Map;

public class GenUtils {
    private static String TAG = "GenUtils";

    /**
     * Returns true for null, for whitespace-only text, and for the literal text null after
     * trimming, so " null " counts as blank.
     */
    public static boolean isBlank(CharSequence s)
    {
        if(s==null) return true;

        String str = s.toString().trim();
        if (str.equals("") || str.equals("null")) return true;
        else return false;
    }

    public static String print(V8Array array)
    {
        if(array == null) return "V8Array(" + "null)" ;

        String msg = "V8Array(" + array.length() + "):";

        for(int i=0; i<array.length(); i++)
        {
            // Each element goes through print(Object), so nested V8 objects get their own key
            // listing, starting at level 0.
            msg += "\n[" + i + "]=" + print(array.get(i));
        }

        return msg;
    }

    public static String print(String[] array)
    {
        // A null array prints as String[0] without braces, unlike an empty array, which prints
        // String[0]{ followed by a newline and }.
        if(array == null) return "String[" + "0]" ;

        String msg = "String[" + array.length + "]{";

        for(int i=0; i<array.length; i++)
        {
            // Strings go through print(Object), so each element prints as its text followed by
            // (class java.lang.String).
            msg += "\n[" + i + "]=" + print(array[i]);
        }

        msg += "\n}";

        return msg;
    }

    public static String print(List array)
    {
        if(array == null) return "List[" + "0]" ;

        String msg = "List[" + array.size() + "]{";

        for(int i=0; i<array.size(); i++)
        {
            msg += "\n[" + i + "]=" + print(array.get(i));
        }

        msg += "\n}";

        return msg;
    }

    /**
     * Overloads are chosen at compile time by the declared type; this method chooses at run time.
     * Any unmatched type prints toString plus its class, so 5 gives 5 (class java.lang.Integer).
     */
    public static String print(Object o)
    {
        if(o == null) return "null";

        if(o instanceof V8Object)
        {
            return print((V8Object)o);
        }
        else if(o instanceof Intent)
        {
            return print((Intent)o);
        }
        else if(o instanceof List)
        {
            return print((List)o);
        }
        else if(o instanceof Pair)
        {
            return print((Pair)o);
        }
        else
        {
            return o.toString() + " (" + o.getClass() + ")";
        }
    }

    /**
     * Returns null for a null value, which the calling concatenation turns into the text null.
     * Maps and V8 objects keep the level for their own entries; other values get one pad prefix.
     */
    private static String print(Object o, int i)
    {
        if(o==null) return null;

        if(o instanceof Map)
        {
            return print((Map) o, i);
        }
        else if (o instanceof V8Object)
        {
            return print((V8Object) o, i);
        }
        else
        {
            return pad(i) + print(o);
        }
    }

    public static String print(final V8Object obj)
    {
        return print(obj, 0);
    }

    /**
     * Lists each key on its own line, padded by level with its position in parentheses, and prints
     * the value one level deeper. Whatever was built before an exception is still returned, and
     * [No Keys] is appended only when the loop body never ran.
     */
    public static String print(final V8Object obj, int level)
    {
        boolean foundKeys = false;
        String msg = obj.toString() + " (" + obj.getClass() + ")";
        try
        {
            int i = 0;
            for(final String key : obj.getKeys() ) {
                foundKeys = true;
                msg += "\n" + pad(level) + "[" + key + "(" + i + ")]=";

                foundKeys = true;
                msg += print(obj.get(key), level+1);

                i++;

                foundKeys = true;
            }
        }
        catch(UnsupportedOperationException e)
        {
            // object has no keys to list
        }
        catch(Exception e)
        {
            Log.w(TAG, e);
        }

        if(!foundKeys) msg += "[No Keys]";

        return msg;
    }

    public static String print(Pair pair)
    {
        if(pair==null) return "Pair: null";
        return "Pair: first(" + pair.first + ") second(" + pair.second + ")";
    }

    public static String print(Map map, int level)
    {
        if(map == null) return "Map: null";
        String msg = "Map[" + map.getClass() + "](";
        msg+=map.size() + "):";

        // Entries come out in the map's own key order; values are rendered by the level-aware
        // print, so nested maps indent further.
        for(Object key : map.keySet())
        {
            Object value = map.get(key);

            msg += "\n" + pad(level) + "[" + key + "]=";
            msg += print(value, level+1);
        }

        return msg;
    }

    /**
     * Level 0 gives an empty string; level 2 gives a dot followed by eight spaces.
     */
    private static String pad(int level)
    {
        StringBuilder b = new StringBuilder();

        if(level>0) b.append(".");

        for(int i=0; i<level; i++)
        {
            b.append("    ");
        }
        return b.toString();
    }

    public static String print(Intent intent)
    {
        if(intent==null) return "Intent: null";

        String msg = "Intent: " + intent.toString();
        if(intent.getData() != null)
        {
            msg += "\nData: " + intent.getData();
        }
        // Reading the extras is wrapped so that a failure adds an Error line to the text instead
        // of ending the printout.
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                msg += "\nExtras: ";
                for (String key : bundle.keySet()) {
                    Object obj = bundle.get(key);
                    String val = obj == null ? "null" : obj.toString();
                    msg += "\nkey(" + key + ") val(" + val + ")";
                }
            }
        }
        catch(Exception e)
        {
            msg += "\nError: " + e.getMessage();
            Log.w(TAG, e);
        }

        return msg;
    }

    /**
     * Returns the template unchanged if any argument is null. The search resumes after the
     * inserted value, so a value that contains the key is not replaced again: replace("aXa", "a",
     * "ab") gives abXa, then finds the next a at index 3 and returns abXab.
     */
    public static String replace(String template, String key, String value)
    {
        if(key == null) return template;
        if(value==null) return template;
        if(template == null) return template;

        int i = template.indexOf(key, 0);
        while (i != -1) {
            template = template.substring(0,i) + value + template.substring(i + key.length());
            i = template.indexOf(key, i + value.length());// Move to next occurrence
        }

        return template;
    }

    //used to print extra long log messages
    public static void printChunked(String tag, String message) {
        // Logcat entries are split into 4000-character pieces; a 9000-character message gives
        // chunkCount 2 and logs three chunks: 0 to 4000, 4000 to 8000, and 8000 to the end.
        if (message.length() > 4000) {
            int chunkCount = message.length() / 4000;     // integer division
            Log.v(tag, "Dividing long string(" + message.length() + ") into " + (chunkCount + 1) + " chunks: ");
            for (int i = 0; i <= chunkCount; i++) {
                int max = 4000 * (i + 1);
                if (max >= message.length()) {
                    Log.v(tag, "Chunk " + (i + 1) + " of " + (chunkCount + 1) + ":****************\n" + message.substring(4000 * i));
                } else {
                    Log.v(tag, "Chunk " + (i + 1) + " of " + (chunkCount + 1) + ":****************\n" + message.substring(4000 * i, max));
                }
            }

            Log.v(tag, "End of chunks ********************************************************");
        } else {
            Log.v(tag, message);
        }
    }

    /**
     * Throws and catches its own exception only to capture the current stack, then logs the label
     * and one line per frame at info level, starting with this method itself.
     */
    public static void printStack(String type) {
        try {
            throw new Exception("Stack trace: " + type +  " (" + Thread.currentThread() + ")");
        }
        catch(Exception e) {
            Log.i(TAG, type);
            StackTraceElement[] traceElements = e.getStackTrace();
            for(int i=0; i<traceElements.length; i++) {
                StackTraceElement ste = traceElements[i];
                Log.i(TAG, "\tat " + ste);
            }
        }
    }

    public static boolean isServiceRunning(Context context, Class serviceClass) {
        if(context==null) return false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and each one is compared by fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
