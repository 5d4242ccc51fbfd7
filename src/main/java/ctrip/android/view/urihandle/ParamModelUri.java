package ctrip.android.view.urihandle;

/**
 * One query parameter of a native page's H5 address: its name there and the value taken from
 * the incoming link.
 */
public class ParamModelUri {
    public String paramName;
    public String paramValue;

    public ParamModelUri(String paramName) {
        this.paramName = paramName;
    }
}
