package ctrip.base.logical.component.widget;

public class CtripRCNumberProcessBar extends android.view.View {
}
