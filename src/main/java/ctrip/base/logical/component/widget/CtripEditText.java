package ctrip.base.logical.component.widget;

public class CtripEditText extends android.widget.LinearLayout {
}
