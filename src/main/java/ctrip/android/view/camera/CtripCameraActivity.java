/*
 * Full-screen camera screen that takes one photo, saves it as a JPEG and returns its path to the
 * caller. onCreate binds the views and prepares the output folder. The first onResume sizes a 4:3
 * preview area and overlays an optional guide portrait. prepareCamera opens the camera once the
 * TextureView surface exists, and again on later resumes or when the front/back toggle changes. A
 * shutter tap leads to onPictureTaken, which rotates and saves the photo and finishes with
 * RESULT_OK and an image-path extra, or with RESULT_CANCELED.
 */
package ctrip.android.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.view.svg.SVGImageView;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.business.R;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CtripCameraActivity extends Activity implements android.view.View.OnClickListener, Camera.PictureCallback, TextureView.SurfaceTextureListener {
    /**
     * Shared helper from CameraManager.getInstance(). This activity drives opening, preview,
     * capture and stopping only through it.
     */
    private CameraManager mCameraInterface;
    private TextureView mSurfaceView;
    private SVGImageView mShutter;
    private SVGImageView mBack;
    private FrameLayout mContent;
    private RelativeLayout mTopContainer;
    private RelativeLayout mBottomContainer;
    private CheckBox mCheckBox;
    /**
     * Set to 4/3, the same ratio initView uses for the preview height, and passed to every preview
     * start.
     */
    private float mPreviwRate;
    /**
     * True selects the front camera. It follows the check box and also decides whether the saved
     * photo is mirrored.
     */
    private boolean mFront = false;
    private String mPortraitUrl = "";
    private ImageView mPortrait;

    /**
     * Output folder for captured photos, created in onCreate if missing.
     */
    private String mPath = FileUtil.MEDIA_FOLDER + "photo/";
    /**
     * Set after the first onResume so the layout and portrait are built only once. Later resumes
     * reopen the camera instead.
     */
    private boolean init = false;
    private int mCameraOrientation;
    /**
     * Intent extra key for the URL of the guide portrait image.
     */
    public static final String PORTRAIT_URL = "portrait_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_camera);
        mCameraInterface = CameraManager.getInstance();
        mContent = (FrameLayout) findViewById(R.id.content);
        mBack = (SVGImageView) findViewById(R.id.camera_back);
        mCheckBox = (CheckBox) findViewById(R.id.check);
        mTopContainer = (RelativeLayout) findViewById(R.id.top_container);
        mSurfaceView = (TextureView) findViewById(R.id.surface);
        mSurfaceView.setSurfaceTextureListener(this);
        mBottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        // Reads the toggle before its listener is attached, so the first prepareCamera uses the
        // check box's initial state.
        mFront = mCheckBox.isChecked();
        mShutter = (SVGImageView) findViewById(R.id.shutter);
        mBack.setOnClickListener(this);
        mShutter.setOnClickListener(this);

        mPreviwRate = 4.0f / 3;

        File file = new File(mPath);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        if (getIntent() != null) {
            mPortraitUrl = getIntent().getStringExtra(PORTRAIT_URL);
        }
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Switching cameras stops the current preview and camera first, then reopens on
                // the same surface with the new facing.
                mFront = isChecked;
                mCameraInterface.doStopPreview();
                mCameraInterface.doStopCamera();
                prepareCamera(mSurfaceView.getSurfaceTexture());
            }
        });

    }

    /**
     * 根据屏幕大小来获取相机预览的大小，使相机大小适应屏幕
     */
    private void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        Point point = new Point(w_screen, h_screen);
        // The preview fills the screen width at a 4:3 height and is centred vertically. On a
        // 1080x1920 screen, surfaceHeight is 1440 and margin is 240, which also becomes the height
        // of the top and bottom bars.
        int surfaceHeight = point.x * 4 / 3;
        int margin = (point.y - surfaceHeight) / 2;
        FrameLayout.LayoutParams paramSurface = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        paramSurface.height = surfaceHeight;
        paramSurface.topMargin = margin;
        paramSurface.bottomMargin = margin;
        mSurfaceView.requestLayout();
        FrameLayout.LayoutParams paramTop = (FrameLayout.LayoutParams) mTopContainer.getLayoutParams();
        paramTop.height = margin;
        paramTop.gravity = Gravity.TOP;
        mTopContainer.requestLayout();
        FrameLayout.LayoutParams paramBottom = (FrameLayout.LayoutParams) mBottomContainer.getLayoutParams();
        paramBottom.height = margin;
        paramBottom.gravity = Gravity.BOTTOM;
        mBottomContainer.requestLayout();

        // The guide portrait is an overlay sized and placed exactly over the preview area. FIT_END
        // scales the image to fit and aligns it to the end edge.
        mPortrait = new ImageView(this);
        mPortrait.setScaleType(ImageView.ScaleType.FIT_END);
        FrameLayout.LayoutParams paramPortrait = new FrameLayout.LayoutParams(point.x, surfaceHeight);
        paramPortrait.topMargin = margin;
        paramPortrait.bottomMargin = margin;

        mPortrait.setLayoutParams(paramPortrait);
        mContent.addView(mPortrait);
    }

    /**
     * 显示用来引导拍摄的头像
     */
    private void showPortrait() {
        if (!StringUtil.emptyOrNull(mPortraitUrl)) {
            // The overlay stays hidden until the image has loaded, so a failed or cancelled load
            // shows no guide. Nothing is loaded when no URL was passed.
            mPortrait.setVisibility(View.GONE);
            DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
            optsBuilder.cacheOnDisk(true);
            ImageLoader.getInstance().displayImage(mPortraitUrl, mPortrait, optsBuilder.build(),
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view,
                                                      Bitmap loadedImage) {
                            mPortrait.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume leaves opening the camera to onSurfaceTextureAvailable. Later resumes
        // reopen it here because onPause closed it, but only if the surface is already available.
        if (!init) {
            initView();
            showPortrait();
            init = true;
        } else if (mSurfaceView.isAvailable()) {
            prepareCamera(mSurfaceView.getSurfaceTexture());
        }
    }


    @Override
    protected void onPause() {
        // The camera is released on every pause, and onResume or the surface callback opens it
        // again.
        super.onPause();
        mCameraInterface.doStopPreview();
        mCameraInterface.doStopCamera();
    }

    private void prepareCamera(SurfaceTexture surfaceTexture) {
        int cammeraCount = Camera.getNumberOfCameras();
        //获取可使用的相机个数
        //监测设备相机
        int whichCamera = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();


        // If no camera with the wanted facing exists, whichCamera stays 0 and the first camera is
        // used.
        if (mFront) {
            for (int i = 0; i < cammeraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);//得到每一个摄像头的信息
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    //代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                    whichCamera = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < cammeraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);//得到每一个摄像头的信息
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    //代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                    whichCamera = i;
                    break;
                }
            }
        }

        mCameraInterface.doOpenCamera(whichCamera);//初始化摄像头实例
        // Orientation is computed for the chosen camera before the preview starts, so the preview
        // start receives the matching rotation.
        mCameraOrientation = getCameraDisplayOrientation(this, whichCamera); //计算旋转的角度
        mCameraInterface.doStartPreview(surfaceTexture, mPreviwRate, mCameraOrientation); //初始化预览
    }

    @Override
    public void onClick(View v) {
        // Taps that CheckDoubleClick reports as fast repeats are dropped, as are null views.
        if (v == null || CheckDoubleClick.isFastDoubleClick())
            return;
        if (v.getId() == R.id.shutter)//捕获照片按钮的监听
        {
            mCameraInterface.doTakePicture(this);
        } else if (v.getId() == R.id.camera_back) {
            finish();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {//捕获照片的回调
        // Preview stops as soon as the data arrives, and the activity finishes at the end of this
        // method whatever the outcome.
        mCameraInterface.doStopPreview();
        Bitmap bitmap = null;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
        }
        // The file is named by the capture time in milliseconds, inside mPath.
        File file = new File(mPath + System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        try {
            if (bitmap != null) {
                FileOutputStream outputStream = new FileOutputStream(file);
                Matrix matrix = new Matrix();
                // The front image is mirrored with scale(-1,1), shifted right by its width to
                // return to positive x, then rotated 90 degrees. The back image is only rotated 90
                // degrees.
                if (mFront) {
                    matrix.preRotate(270);
                    matrix.setScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                    matrix.postRotate(90);
                } else {
                    matrix.postRotate(90);
                }

                Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                try {
                    // Quality 100 is the highest JPEG setting. saved holds the result of compress
                    // and decides the activity result, and the stream is closed even if compress
                    // throws.
                    saved = rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } finally {
                    outputStream.close();
                }
                String url = "file://" + file.getAbsolutePath();
                //                              通知系统图库更新
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
                Toast.makeText(this, "saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通过intent传递地址
        if (saved) {
            // saved stays false when data is null, the bytes cannot be decoded, or writing fails.
            // All those cases fall to RESULT_CANCELED below.
            Intent intent = new Intent();
            intent.putExtra("image-path", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width,
                                          int height) {
        LogUtil.d("WW", "onSurfaceTextureAvailable  width = " + width + " height = " + height);
        prepareCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width,
                                            int height) {
        LogUtil.d("WW", "onSurfaceTextureSizeChanged  width = " + width + " height = " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The camera is stopped because its preview target is going away. Returning true lets the
        // TextureView release the SurfaceTexture.
        mCameraInterface.doStopPreview();
        mCameraInterface.doStopCamera();
        LogUtil.d("WW", "onSurfaceTextureDestroyed  ");
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 获取设备定向的当前设置，以度为单位。
     * 相拍摄照片和启动预览所需
     */
    public static int getCameraDisplayOrientation(final Activity activity,
                                                  final int cameraId) {
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        final int degrees;
        final int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();

        // Maps the display rotation constant to degrees, and any unknown value counts as 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }

        //相机传感器的方向是基于设备的自然坐标，即顶部为设备的方向 90 270坐标系的初始坐标
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the result is subtracted from 360 to offset the mirrored
            // preview. A sensor at 270 with display rotation 90 gives (270+90)%360 = 0, then
            // (360-0)%360 = 0. For a back camera with a sensor at 90 and rotation 0, the else
            // branch gives (90-0+360)%360 = 90.
            result = (info.orientation + degrees) % 360; //计算旋转的角度
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
