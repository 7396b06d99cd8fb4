/*
 * Grid view types, whose ordinals serve as RecyclerView view types.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

public enum GridType {
    DEFAULT,
    TWITTER,
    INSTAGRAM,
    PROGRESS,
    WEBVIEW,
    OTHER
}
