/*
 * Holds H5_CODE, the code used for activity requests and results.
 */
package ctrip.android.imkit.viewmodel;

public class ActivityResultCodes {

      public static int H5_CODE = 10001;

}
