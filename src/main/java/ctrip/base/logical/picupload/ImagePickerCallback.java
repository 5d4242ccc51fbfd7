package ctrip.base.logical.picupload;

public interface ImagePickerCallback {
}
