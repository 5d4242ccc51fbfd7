package ctrip.base.logical.pic.support;

public class ImageLoaderHelper {
}
