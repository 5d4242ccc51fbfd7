package ctrip.base.logical.picupload;

import java.util.ArrayList;

/** Result of an ImagePicker: the picked images, or cancel. */
public interface ImagePickerCallback {
    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList);

    void onPickCancel();
}
