package ctrip.android.view.wheel.lib;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when an item in the wheel view is selected.
 */
public interface OnItemSelectedListener {
  /**
   * Callback method to be invoked when an item in the wheel picker view has been selected.
   */
  void onItemSelected(View view, int position);
}
