// Stand-in for the React Native bridge (a forked 0.3x/0.4x engine); plain Java, no JS engine: nothing is rendered.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.ReadableArray;

/** The fork's listener for JS errors. */
public interface CRNErrorReportListener {
    void updateExceptionMessage(String message, ReadableArray stack, int exceptionId);

    void reportFatalException(String message, ReadableArray stack, int exceptionId);

    void reportSoftException(String message, ReadableArray stack, int exceptionId);
}
