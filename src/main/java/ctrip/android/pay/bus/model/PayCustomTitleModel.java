/*
 * Plain view model holding a title, content text and a tag string.
 */
package ctrip.android.pay.bus.model;

import ctrip.business.ViewModel;

public class PayCustomTitleModel extends ViewModel{

    public String title;
    public String content;
    public String tag;
}
