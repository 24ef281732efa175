/*
 * Lets the user pick a blessing image from the camera or the gallery, crops it to a 250 by 250
 * square and saves it, then opens SevRecoderActivity; it can also launch video capture into
 * /lxq/video.mp4. Each choice is a startActivityForResult request: 1 for camera and 2 for gallery,
 * both of which feed 3 for crop, and 4 for video. The cropped bitmap is saved through
 * BitMapUtils.saveBitmapToSdcard, and when that succeeds gotoRecoder passes sex, sceneId and a
 * blessType of 0 on. A Timer polls once a second until the image container has a width, then gives
 * the header image a 431:362 ratio.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SevBlessAddActivity extends BaseActivity implements View.OnClickListener {

    public static MyAppliction mApp;
    private SevBlessAddActivity mActivity;


    /**
     * Its task runs off the UI thread and only posts messages; the handler cancels it once the
     * image has been sized.
     */
    private Timer timer;

    private LinearLayout layoutImage;
    private ImageView imgSevAdd;

    public List<Fragment> fragments = new ArrayList<>();
    /**
     * The camera writes to this file at the root of external storage; it is deleted when the crop
     * result arrives.
     */
    private static final String PHOTO_FILE_NAME = "lxq_user.jpg";

    /**
     * Set when the camera is used with storage mounted, and rebuilt from the same path when the
     * camera result arrives; it is deleted after any crop result.
     */
    private File tempFile;

    private int sex;
    private int sceneId;

    /**
     * Set by the crop result: true when cropped data came back, false when it did not; gotoRecoder
     * checks it.
     */
    private boolean hasImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_bless_add);
        mApp = (MyAppliction) this.getApplication();
        mActivity = this;

        Intent intent = getIntent();
        sex = intent.getIntExtra("sex", 0);
        sceneId = intent.getIntExtra("sceneId", 0);

        initUI();

        // fileVideo stays null when external storage is not mounted.
        if (hasSdcard()) {
            fileVideo = videoRename();
        }
    }

    private void initUI() {
        ((TextView) findViewById(R.id.tv_tittle)).setText("添加祝福");
        View topTittle = findViewById(R.id.top_base);
        topTittle.setBackgroundColor(getResources().getColor(R.color.photo_activity_color));
        findViewById(R.id.back_base_tittle).setOnClickListener(this);
        findViewById(R.id.layout_sevbless_video).setOnClickListener(this);
        findViewById(R.id.layout_sevbless_camera).setOnClickListener(this);
        findViewById(R.id.layout_sevbless_photo).setOnClickListener(this);
        imgSevAdd = (ImageView) findViewById(R.id.imageView_sevadd);

        layoutImage = (LinearLayout) findViewById(R.id.layout_sevbless_image);

        // 等布局有了宽度后按比例设置图片大小
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (layoutImage.getWidth() != 0) {
                        ViewGroup.LayoutParams params = imgSevAdd.getLayoutParams();
                        // The multiplication comes before the integer division, so a width of 862
                        // gives a height of 862 * 362 / 431 = 724.
                        params.height = layoutImage.getWidth() * 362 / 431;
                        params.width = layoutImage.getWidth();
                        imgSevAdd.setLayoutParams(params);
                        // Messages that arrive while the width is still 0 do nothing, so polling
                        // goes on until the layout has been measured.
                        timer.cancel();
                    }
                }
            }

        };
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
            }
        };
        // The first poll comes after 10 ms, then one every 1000 ms.
        timer.schedule(task, 10, 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_base_tittle:
                finish();
                break;
            case R.id.layout_sevbless_video:
                getVideo();
                break;
            case R.id.layout_sevbless_camera:
                getPhoto(1);
                break;
            case R.id.layout_sevbless_photo:
                getPhoto(2);
                break;
            default:
                break;

        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }


    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为3
        startActivityForResult(intent, 3);
    }


    /**
     * @param item 1拍照 2相册
     */
    public void getPhoto(int item) {
        // Any value other than 1 opens the gallery picker. The camera gets an output file only
        // when storage is mounted.
        if (item == 1) {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");

            if (hasSdcard()) {
                tempFile = new File(
                        Environment.getExternalStorageDirectory().getPath() +
                                "/" + PHOTO_FILE_NAME);
                Uri uri = Uri.fromFile(tempFile);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }

            startActivityForResult(getImageByCamera, 1);
        } else {
            // 激活系统图库，选择一张图片
            Intent getImage = new Intent(Intent.ACTION_PICK, null);
            getImage.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(getImage, 2);
        }

    }


    private File fileVideo = null;// 视频保存路径

    private final static String FILE_PATH2 = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/lxq/";

    /**
     * 返回视频保存文件
     */
    protected File videoRename() {
        // Creates /lxq/ when it is missing, so both the video file and the recorder's files under
        // that folder have a parent.
        File out = new File(FILE_PATH2);
        if (!out.exists()) {
            out.mkdirs();
        }
        return new File(FILE_PATH2 + "video.mp4");
    }

    /**
     * 用于获取视频的缩略图
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。其中，
     *                  MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        // createVideoThumbnail makes a frame of the given kind, then extractThumbnail scales and
        // centre-crops it to width by height; OPTIONS_RECYCLE_INPUT recycles the intermediate
        // bitmap.
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 录制视频
     */
    public void getVideo() {

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The old video.mp4 is removed before capture, so any file present afterwards comes from
        // this capture.
        if (fileVideo.exists()) {
            fileVideo.delete();
        }
        Uri uri2 = Uri.fromFile(fileVideo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);

        // 0: 分辨率低，视频质量低，体积小
        // 1: 分辨率高，视频质量高，体积大
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getContentResolver();
        if (requestCode == 2) {
            if (data != null) {
                //获得图片的uri
                Uri uri = data.getData();
                // 裁剪图片
                crop(uri);
            }
        } else if (requestCode == 1) {// 当选择拍照时调用
            // Any result other than a cancel is treated as a photo written to tempFile's path, and
            // that file is sent to crop.
            if (resultCode != RESULT_CANCELED) {
                if (hasSdcard()) {
                    tempFile = new File(
                            Environment.getExternalStorageDirectory().getPath() + "/"
                                    + PHOTO_FILE_NAME);
                    Uri fromFile = Uri.fromFile(tempFile);
                    crop(fromFile);
                } else {
                    DialogUtils.showToast(this, "未找到存储卡，无法存储照片！");
                }
            }

        } else if (requestCode == 3) {// 取得裁剪后的图片
            // A null data means the crop was abandoned, so hasImage goes false and no recorder
            // screen opens.
            if (data != null) {
                // 放弃裁剪时data为空
                Bitmap bitmap = data.getParcelableExtra("data");
                hasImage = true;
                // 保存图片到存储卡
                boolean isSuccess = BitMapUtils.saveBitmapToSdcard(bitmap, "image");
                if (isSuccess) {
                    gotoRecoder(0);
                }
            } else {
                hasImage = false;
            }
            // Runs whatever the crop outcome; after a gallery pick tempFile may still point at an
            // earlier camera file or be null.
            try {
                if (tempFile != null) {
                    tempFile.delete();// 删除图片
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 4 && resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                DialogUtils.showToast(this, "你取消视频录制");
            } else {
                DialogUtils.showToast(this, "视频录制失败请重新录制");
            }

        }

    }

    /**
     * Called with 0 after a successful save; it refuses to continue without an image.
     */
    public void gotoRecoder(int blessType) {
        if (hasImage) {
            Intent intent = new Intent(this, SevRecoderActivity.class);
            intent.putExtra("sex", sex);
            intent.putExtra("sceneId", sceneId);
            intent.putExtra("blessType", blessType);
            startActivity(intent);
        } else {
            DialogUtils.showToast(mActivity, "请选择一张图片哦~");
        }

    }

    /**
     * Starts SevMessageActivity with the same sex, sceneId and blessType extras as gotoRecoder,
     * but without checking hasImage.
     */
    public void gotoMessage(int blessType) {
        Intent intent = new Intent(this, SevMessageActivity.class);
        intent.putExtra("sex", sex);
        intent.putExtra("sceneId", sceneId);
        intent.putExtra("blessType", blessType);
        startActivity(intent);
    }
}
