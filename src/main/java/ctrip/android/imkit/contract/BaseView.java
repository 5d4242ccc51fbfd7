/*
 * Base view contract that each view interface here extends to expose a Context.
 */
package ctrip.android.imkit.contract;

import android.content.Context;

public interface BaseView {

    Context getContext();
}
