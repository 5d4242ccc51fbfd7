package ctrip.base.logical.util.map;

public class CtripLatLng {
}
