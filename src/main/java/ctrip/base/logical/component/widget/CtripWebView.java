package ctrip.base.logical.component.widget;

public class CtripWebView extends android.webkit.WebView {
}
