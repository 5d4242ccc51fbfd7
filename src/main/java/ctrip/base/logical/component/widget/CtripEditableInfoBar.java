package ctrip.base.logical.component.widget;

public class CtripEditableInfoBar extends android.widget.LinearLayout {
}
