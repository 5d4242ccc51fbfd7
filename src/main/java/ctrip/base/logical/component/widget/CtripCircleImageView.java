package ctrip.base.logical.component.widget;

public class CtripCircleImageView extends android.widget.ImageView {
}
