// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
