package ctrip.base.logical.component.widget;

public class RoundAngleImageView extends android.widget.ImageView {
}
