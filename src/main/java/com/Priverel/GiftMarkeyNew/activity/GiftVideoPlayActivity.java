/*
 * Plays a video named by the starting intent: a non-empty "videoPath" is used as a path, otherwise
 * a non-empty "localVideoPath" is parsed as a URI. A MediaController provides the playback
 * controls, and the title-bar back button finishes the activity.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.Priverel.GiftMarkeyNew.R;

public class GiftVideoPlayActivity extends BaseActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_video_paly);
        ((TextView) findViewById(R.id.tv_tittle)).setText("播放视频");
        findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        VideoView videoView = (VideoView)findViewById(R.id.videoView);
		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		String videoPath = getIntent().getStringExtra("videoPath");
        String  localVideoPath = getIntent().getStringExtra("localVideoPath");
        // Null and empty strings both count as absent; if both extras are absent, no source is set
        // before start is called.
        if (!"".equals(videoPath) && videoPath != null){
            videoView.setVideoPath(videoPath);
        }else if (!"".equals(localVideoPath) && localVideoPath != null){
            Uri uri  = Uri.parse(localVideoPath);
            videoView.setVideoURI(uri);
        }
		videoView.start();
		videoView.requestFocus();
    }

}
