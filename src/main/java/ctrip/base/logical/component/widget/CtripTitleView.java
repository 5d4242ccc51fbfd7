package ctrip.base.logical.component.widget;

public class CtripTitleView extends android.widget.LinearLayout {
}
