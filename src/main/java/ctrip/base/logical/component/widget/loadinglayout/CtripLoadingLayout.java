package ctrip.base.logical.component.widget.loadinglayout;

public class CtripLoadingLayout extends android.widget.FrameLayout {
}
