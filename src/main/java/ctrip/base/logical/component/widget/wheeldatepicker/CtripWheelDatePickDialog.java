package ctrip.base.logical.component.widget.wheeldatepicker;

public class CtripWheelDatePickDialog {
}
