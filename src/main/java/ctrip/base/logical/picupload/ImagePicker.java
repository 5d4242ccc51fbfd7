package ctrip.base.logical.picupload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Picks images from the gallery or the camera through the system's apps. The picked images are
 * copied into the app's cache (files over maxFileSize are still kept; the size is a hint) and
 * handed to the callback. Uploading is done by the callers; servicePath holds the local copy.
 */
public class ImagePicker {
    private static final String FRAGMENT_TAG = "ImagePickerFragment";
    private static final int REQUEST_GALLERY = 0x5101;
    private static final int REQUEST_CAMERA = 0x5102;

    public static class ImageInfo {
        public String imagePath;
        public String originImagePath;
        public String thumbnailPath;
        public String servicePath;
    }

    private final Activity activity;
    private File cameraFile;
    private int maxCount;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void openCamera(boolean edit, ImagePickerCallback callback) {
        openCamera(0, edit, "", callback);
    }

    public void openCamera(int maxFileSize, boolean edit, String bizType, ImagePickerCallback callback) {
        File dir = new File(activity.getCacheDir(), "imagepicker");
        dir.mkdirs();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile));
        start(intent, REQUEST_CAMERA, callback);
    }

    public void openImagePicker(int maxCount, int maxFileSize, boolean edit, boolean original, String bizType,
                                ImagePickerCallback callback) {
        openImagePicker(maxCount, maxFileSize, edit, original, bizType, "", callback);
    }

    public void openImagePicker(int maxCount, int maxFileSize, boolean edit, boolean original, String bizType,
                                String channel, ImagePickerCallback callback) {
        this.maxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        start(intent, REQUEST_GALLERY, callback);
    }

    public void openImageUpload(int maxCount, int maxFileSize, boolean edit, boolean original, String bizType,
                                int uploadType, String channel, boolean isPublic, boolean showProgress,
                                ImagePickerCallback callback) {
        openImagePicker(maxCount, maxFileSize, edit, original, bizType, channel, callback);
    }

    /** Deletes the copies made for earlier picks. */
    public void cleanUp() {
        FileUtil.deleteFolderAndFile(new File(activity.getCacheDir(), "imagepicker"));
    }

    private void start(Intent intent, int requestCode, ImagePickerCallback callback) {
        if (!(activity instanceof FragmentActivity) || intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onPickCancel();
            }
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.picker = this;
        fragment.callback = callback;
        fragment.intent = intent;
        fragment.requestCode = requestCode;
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private ImageInfo copyToCache(Uri uri) {
        try {
            File dir = new File(activity.getCacheDir(), "imagepicker");
            dir.mkdirs();
            File out = new File(dir, "pick_" + System.nanoTime() + ".jpg");
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null || !FileUtil.copyFile(in, new FileOutputStream(out))) {
                return null;
            }
            ImageInfo info = new ImageInfo();
            info.originImagePath = out.getAbsolutePath();
            info.imagePath = info.originImagePath;
            info.thumbnailPath = info.originImagePath;
            info.servicePath = info.originImagePath;
            return info;
        } catch (Exception e) {
            LogUtil.e("ImagePicker", "copy " + uri, e);
            return null;
        }
    }

    /** Headless fragment that starts the system picker and receives its result; kept across a configuration change. */
    public static class ResultFragment extends Fragment {
        ImagePicker picker;
        ImagePickerCallback callback;
        Intent intent;
        int requestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (intent != null) {
                startActivityForResult(intent, requestCode);
            }
        }

        @Override
        public void onActivityResult(int request, int resultCode, Intent data) {
            super.onActivityResult(request, resultCode, data);
            ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
            if (resultCode == Activity.RESULT_OK && picker != null) {
                if (request == REQUEST_CAMERA && picker.cameraFile != null && picker.cameraFile.isFile()) {
                    ImageInfo info = new ImageInfo();
                    info.originImagePath = picker.cameraFile.getAbsolutePath();
                    info.imagePath = info.originImagePath;
                    info.thumbnailPath = info.originImagePath;
                    info.servicePath = info.originImagePath;
                    list.add(info);
                } else if (data != null) {
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount()
                                && (picker.maxCount <= 0 || list.size() < picker.maxCount); i++) {
                            ImageInfo info = picker.copyToCache(data.getClipData().getItemAt(i).getUri());
                            if (info != null) {
                                list.add(info);
                            }
                        }
                    } else if (data.getData() != null) {
                        ImageInfo info = picker.copyToCache(data.getData());
                        if (info != null) {
                            list.add(info);
                        }
                    }
                }
            }
            if (callback != null) {
                if (list.isEmpty()) {
                    callback.onPickCancel();
                } else {
                    callback.onPickSuccess(list);
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
