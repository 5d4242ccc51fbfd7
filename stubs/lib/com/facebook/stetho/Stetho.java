// Stand-in for the Stetho debug bridge: plain, it opens no inspector.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public class Stetho {

  public static void initializeWithDefaults(Context context) {
    Log.d("Stetho", "debug bridge not available in this build");
  }
}
