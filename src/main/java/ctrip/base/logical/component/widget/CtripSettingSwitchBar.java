package ctrip.base.logical.component.widget;

public class CtripSettingSwitchBar extends android.widget.LinearLayout {
}
