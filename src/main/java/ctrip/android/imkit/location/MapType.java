/*
 * Chooses which map a location screen draws: Baidu's native map or Google's page in a WebView.
 */
package ctrip.android.imkit.location;

public enum  MapType {
    Baidu(),
    Google();

    MapType(){

    }
}
