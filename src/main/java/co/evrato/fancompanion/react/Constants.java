/*
 * Holds a shared string key for tracking shown tips.
 */
package co.evrato.fancompanion.react;

public class Constants {


    public static final String KEY_SHOWN_TIPS = "key_shown_tips";
}
