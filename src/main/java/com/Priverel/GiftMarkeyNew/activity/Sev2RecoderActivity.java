/*
 * Lets the user record a voice take by holding a layout, shows a volume image while recording,
 * plays the take back, and hands the photo path back to the caller. A press deletes the old mp3,
 * starts an AudioRecorder2Mp3Util that writes a raw file and an mp3 under /lxq/, sets RECODE_STATE
 * to recording and starts a timing thread. That thread advances recodeTime every 200 ms and posts
 * volume and timeout messages to imgHandle. A release, or the timeout message, stops and converts
 * the recording, drops the recorder and uses recodeTime to decide whether the take counts. The
 * recording state, time, volume and play flag are static, so every instance shares them.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.AudioRecorder2Mp3Util;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice blessing by press-and-hold and lets the user play it back. Once a take of at
 * least MIN_TIME seconds exists, Done returns the photo path as result 2011.
 */
public class Sev2RecoderActivity extends BaseActivity implements View
        .OnClickListener {

    public static MyAppliction mApp;
    private Sev2RecoderActivity mActivity;
    private TextView tvInfo;
    private TextView tvRecoder;
    private View mLayoutPlay;


    private Dialog dialog;
    private ImageView dialog_img;
    private MediaPlayer mediaPlayer;

    /**
     * Gates the Done button: it is set true only when a take ends at or above the length
     * threshold, and false when a take is rejected.
     */
    private boolean hasRecord = false;

    /**
     * Holds the latest timing thread; a new one is made for each press that actually starts a
     * take.
     */
    private Thread recordThread;

    /**
     * Created on a press and set back to null by stopRecord, so each take normally gets a fresh
     * recorder; the timing thread reads it from another thread.
     */
    AudioRecorder2Mp3Util util = null;

    /**
     * Limits are in seconds. A take ends by itself at MAX_TIME (30), and on release a take shorter
     * than MIN_TIME (5) is rejected.
     */
    private static int MAX_TIME = 30;
    private static int MIN_TIME = 5;

    /**
     * A press starts a take only when the state is not RECORD_ING, so both RECORD_NO and RECODE_ED
     * allow a new one.
     */
    private static int RECORD_NO = 0;// 不在录音
    private static int RECORD_ING = 1;// 正在录音
    private static int RECODE_ED = 2;// 录音结束

    /**
     * Volatile because the UI thread writes it and the timing thread polls it; leaving RECORD_ING
     * is what ends the timing loop.
     */
    private static volatile int RECODE_STATE = 0;// 录音的状态

    /**
     * Each 200 ms tick adds 0.2, so a five-second hold is about 25 ticks; it is cast to int for
     * display, so 7.8 shows as "7s".
     */
    private static volatile float recodeTime = 0.0f;// 录音的时间
    /**
     * Grows by 2 per 0.2 s tick, that is 10 per second, and is reset at the start of each take.
     */
    private static int proTime = 0;

    /**
     * Latest amplitude read from the recorder, consumed by setDialogImage; reset to 0 whenever a
     * take ends.
     */
    private static double voiceValue = 0.0;// 麦克风获取的音量值

    /**
     * True from a successful start of playback until completion or the next tap on the play
     * layout.
     */
    private static boolean playState = false;// 播放状态

    /**
     * False until the first start in this instance; from then on each press calls cleanFile(3) on
     * the recorder before recording.
     */
    private boolean canClean = false;

    private int sex;
    private int blessType;
    private int sceneId;

    /**
     * Fixed in initUI to image.png under /lxq/ on external storage; the same path is previewed and
     * returned by Done.
     */
    String imageFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sev_recorder);
        mApp = (MyAppliction) this.getApplication();
        mActivity = this;

        Intent intent = getIntent();
        sex = intent.getIntExtra("sex", 0);
        blessType = intent.getIntExtra("blessType", 0);
        sceneId = intent.getIntExtra("sceneId", 0);
        initUI();
    }


    /**
     * Sets up the title bar with a Done button, hides the play layout until a take exists, loads
     * the photo preview and attaches the hold-to-record listener.
     */
    private void initUI() {
        ((TextView) findViewById(R.id.tv_tittle)).setText("添加音频祝福");
        View topTittle = findViewById(R.id.top_base);
        topTittle.setBackgroundColor(getResources().getColor(R.color.photo_activity_color));
        findViewById(R.id.back_base_tittle).setOnClickListener(this);
        findViewById(R.id.button_base_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_right)).setText("完成");

        tvInfo = (TextView) findViewById(R.id.tv_record_info);
        tvRecoder = (TextView) findViewById(R.id.tv_recoder);
        View mLayoutRecorder = findViewById(R.id.layout_recoder);
        mLayoutPlay = findViewById(R.id.layout_play);
        mLayoutPlay.setOnClickListener(this);
        mLayoutPlay.setVisibility(View.GONE);


        imageFilePath = Environment.getExternalStorageDirectory().getPath() +
                "/lxq/" + "image.png";
        ImageView mImageView = (ImageView) findViewById(R.id.imageView_photo);
        // The preview is decoded through BitMapUtils.getimage with 150 by 150 bounds; when it
        // returns null, the ImageView keeps whatever the layout gave it.
        Bitmap getimage = BitMapUtils.getimage(imageFilePath, 150f, 150f);
        if (getimage != null) {
            mImageView.setImageBitmap(getimage);
        }
        // Only DOWN and UP are handled; MOVE, CANCEL and any other action change nothing, so a
        // take left running ends only at the timeout.
        mLayoutRecorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下语音录制按钮时返回false执行父类OnTouch
                        mLayoutPlay.setVisibility(View.GONE);
                        tvInfo.setText("录音中...");
                        // A second DOWN while already recording changes only the texts above.
                        if (RECODE_STATE != RECORD_ING) {
                            // 删除旧文件
                            scanOldFile();

                            // Set before startRecording so the catch below can put it back; the
                            // timing thread is started only after a successful start.
                            RECODE_STATE = RECORD_ING;
                            try {
                                // util is normally null here because stopRecord clears it; it
                                // survives only when that stop threw.
                                if (util == null) {
                                    util = new AudioRecorder2Mp3Util(null, Environment
                                            .getExternalStorageDirectory().getPath() + "/lxq/" +
                                            "voice" +
                                            ".raw", Environment
                                            .getExternalStorageDirectory().getPath() + "/lxq/" +
                                            "voice" +
                                            ".mp3");

                                }
                                if (canClean) {
                                    util.cleanFile(3);
                                }
                                util.startRecording();
                                canClean = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Nothing is being recorded, so the press ends here, with no timer
                                // and no take.
                                RECODE_STATE = RECORD_NO;
                                tvInfo.setText("等待录音");
                                DialogUtils.showToast(mActivity, "录音失败请重新录音");
                                break;
                            }
                            // Started only on the success path, so a failed start leaves no thread
                            // running.
                            mythread();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开结束录音
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            tvInfo.setText("等待录音");

                            // Runs before the length check so the recorder is stopped, converted
                            // and freed even when the take is then rejected.
                            stopRecord();


                            voiceValue = 0.0;
                            // A 3.4 s hold gives recodeTime of about 3.4, which is below 5: the
                            // take is rejected, the state goes back to RECORD_NO and hasRecord
                            // becomes false. A 7.8 s hold shows "7s" and makes the play layout
                            // visible.
                            if (recodeTime < MIN_TIME) {
                                DialogUtils.showToast(mActivity, "录音时间太短了！最少录制5s哦~");
                                RECODE_STATE = RECORD_NO;
                                tvRecoder.setText("长按录音");
                                hasRecord = false;
                            } else {
                                mLayoutPlay.setVisibility(View.VISIBLE);
                                tvInfo.setText("录音时间为：" + (int) recodeTime + "s");
                                tvRecoder.setText("重新录音");
                                hasRecord = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Stops the recording and converts it to mp3, calls cleanFile(1), closes the recorder and
     * clears util. On an IOException only the stack trace is printed and util keeps its value, so
     * the next press reuses that recorder.
     */
    private void stopRecord() {
        try {
            util.stopRecordingAndConvertFile();
            util.cleanFile(1);
            util.close();
            util = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_play:
                // The first tap releases the previous player, builds a new MediaPlayer and plays
                // /lxq/voice.mp3 with a synchronous prepare. Once it plays, the play button is
                // hidden until completion shows it again.
                if (!playState) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    String url = Environment.getExternalStorageDirectory() + "/lxq/" +
                            "voice" +
                            ".mp3";
                    try {
                        mediaPlayer.setDataSource(url); // 设置数据源
                        mediaPlayer.prepare(); // 准备播放
                        mediaPlayer.start();
                        mLayoutPlay.setVisibility(View.GONE);
                        playState = true;
                        tvInfo.setText("播放中...");
                        // Registered after start; it restores the play button only while playState
                        // is still set.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer
                                .OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (playState) {
                                    playState = false;
                                    tvInfo.setText("播放完成");
                                    mLayoutPlay.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Either way playState is cleared, so the next tap releases this player and
                    // builds a fresh one; stop runs only when the player still reports playing.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        playState = false;

                    } else {

                        playState = false;
                    }
                }

                break;
            case R.id.back_base_tittle:
                finish();
                break;
            case R.id.button_base_right:
                // The result carries only imagePath, not the audio path; without an accepted take
                // a toast asks for audio and the activity stays open.
                if (hasRecord) {
                    Intent data = new Intent();
                    data.putExtra("imagePath", imageFilePath);
                    setResult(2011, data);
                    finish();
                } else {
                    DialogUtils.showToast(mActivity, "请添加音频祝福哦~");
                }
                break;
            default:
                break;

        }
    }

    /********************录音******************************/

    /**
     * 删除旧的文件
     */
    private void scanOldFile() {
        // Only voice.mp3 is deleted here; this method leaves the raw file alone.
        File file = new File(Environment.getExternalStorageDirectory(), "lxq/" +
                "voice.mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 返回录音的文件路径
     *
     * @return
     */
    private String getVoicePath() {
        // Builds the same voice.mp3 path as scanOldFile and returns it in absolute form.
        File file = new File(Environment.getExternalStorageDirectory(), "lxq/" +
                "voice.mp3");
        return file.getAbsolutePath();
    }


    /**
     * One new thread per started take; it ends by itself once RECODE_STATE leaves RECORD_ING.
     */
    void mythread() {
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    private Runnable ImgThread = new Runnable() {

        @Override
        public void run() {
            recodeTime = 0.0f;
            proTime = 0;
            while (RECODE_STATE == RECORD_ING) {
                // Once recodeTime reaches 30, the loop stops sleeping and posts message 0 on every
                // pass until the UI thread changes the state, so several 0 messages can be queued.
                // The handler's state check makes the extra ones do nothing. A MAX_TIME of 0 turns
                // the timeout off.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    // 达到最长录音时间，通知结束录音
                    imgHandle.sendEmptyMessage(0);
                }
                else {
                    try {
                        Thread.sleep(200);
                        // After about 150 ticks recodeTime reaches 30, which triggers the timeout
                        // branch above.
                        recodeTime += 0.2;
                        proTime += 2;
                        // Checked again after the sleep, because a release may have stopped the
                        // recorder in the meantime. util is read once, as a release on the UI
                        // thread may null it at any moment.
                        AudioRecorder2Mp3Util recorder = util;
                        if (RECODE_STATE == RECORD_ING && recorder != null) {
                            voiceValue = recorder.getAmplitude();
                            // Message 1 makes the handler redraw the volume image on the UI
                            // thread.
                            imgHandle.sendEmptyMessage(1);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Returns at once when dialog_img is null. Otherwise it maps voiceValue to one of 14 frames in
     * bands of 20, so 55.0 selects frame 03. The bounds are open, so a value exactly on a boundary
     * such as 40.0, or one between 10 and 20, matches no branch and leaves the previous frame in
     * place.
     */
    void setDialogImage() {
        if (dialog_img == null) {
            return;
        }
        if (voiceValue < 10.0) {
            dialog_img.setImageResource(R.drawable.record_animate_01);

        } else if (voiceValue > 20.0 && voiceValue < 40.0) {
            dialog_img.setImageResource(R.drawable.record_animate_02);
        } else if (voiceValue > 40.0 && voiceValue < 60.0) {
            dialog_img.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue > 60.0 && voiceValue < 80.0) {
            dialog_img.setImageResource(R.drawable.record_animate_04);
        } else if (voiceValue > 80.0 && voiceValue < 100.0) {
            dialog_img.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue > 100.0 && voiceValue < 120.0) {
            dialog_img.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue > 120.0 && voiceValue < 140.0) {
            dialog_img.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue > 140.0 && voiceValue < 160.0) {
            dialog_img.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue > 160.0 && voiceValue < 180.0) {
            dialog_img.setImageResource(R.drawable.record_animate_09);
        } else if (voiceValue > 180.0 && voiceValue < 200.0) {
            dialog_img.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue > 200.0 && voiceValue < 220.0) {
            dialog_img.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 220.0 && voiceValue < 240.0) {
            dialog_img.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 240.0 && voiceValue < 260.0) {
            dialog_img.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 260.0) {
            dialog_img.setImageResource(R.drawable.record_animate_14);
        }

    }

    /**
     * Built with the no-argument Handler constructor while the activity is created on the UI
     * thread, so messages from the timing thread are handled, and views updated, on that thread.
     */
    Handler imgHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:// 录音结束
                    // Reached through the timeout, recodeTime is at least 30, so the else branch
                    // runs and shows a length such as "30s".
                    if (RECODE_STATE == RECORD_ING) {
                        RECODE_STATE = RECODE_ED;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mLayoutPlay.setVisibility(View.VISIBLE);

                        stopRecord();

                        voiceValue = 0.0;
                        if (recodeTime < 1.0) {
                            DialogUtils.showToast(mActivity, "录音时间太短了！最少录制5s哦~");
                            RECODE_STATE = RECORD_NO;
                            tvRecoder.setText("长按录音");
                            hasRecord = false;
                        } else {
                            mLayoutPlay.setVisibility(View.VISIBLE);
                            tvInfo.setText("录音时间为：" + (int) recodeTime + "s");
                            tvRecoder.setText("重新录音");
                            hasRecord = true;
                        }
                    }
                    break;
                case 1:
                    setDialogImage();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the player and clears the static playState, so the next instance starts with
        // playback allowed.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playState = false;

            } else {

                playState = false;
            }
            mediaPlayer.release();
        }
        // The state is static too: a take still running ends here, so the timing thread stops and
        // the next instance can record.
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECORD_NO;
            stopRecord();
        }
        super.onDestroy();
    }
}
