package ctrip.base.logical.picupload;

public class ImagePicker {
}
