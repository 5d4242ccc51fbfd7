// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java map/list types, no JS engine.
package com.facebook.react.bridge;

/** The fork's hook for a bundle that fails to load. */
public interface CRNLoadScriptExceptionHandler {
    void handleLoadScriptException(Exception e);
}
