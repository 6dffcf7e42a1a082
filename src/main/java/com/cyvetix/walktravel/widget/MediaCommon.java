/*
 * Wraps a MediaPlayer for a local audio file in an inflated view with a play/pause button and a
 * seek bar. playMedia replaces any current player, sets the bar's maximum to the duration and
 * starts playback. While playing, a Runnable posted on the handler moves the bar once a second and
 * stops scheduling itself when playback stops. releasePlay removes that Runnable, frees the player
 * and resets the button.
 */
package com.cyvetix.walktravel.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.cyvetix.walktravel.R;

import java.io.IOException;

/**
 * 本地音频播放器：播放/暂停按钮和进度条
 */
public class MediaCommon {

	/**
	 * Null before playMedia and after releasePlay; each listener here checks for that.
	 */
	public MediaPlayer mediaPlayer;
	private View view;
	private Button playBt;
	private SeekBar seekBar;
	private Handler handler = new Handler();

	// 播放时每秒刷新一次进度条
	private Runnable updateProgress = new Runnable() {
		public void run() {
			// The loop ends on its own when playback is paused or finished, since isPlaying is
			// false then; start posts it again.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				handler.postDelayed(this, 1000);
			}
		}
	};

	public MediaCommon(Activity activity) {
		view = activity.getLayoutInflater().inflate(R.layout.media_layout, null);
		playBt = (Button) view.findViewById(R.id.playBt);
		seekBar = (SeekBar) view.findViewById(R.id.media_sBar);
		playBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null)
					return;
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					showPlaying(false);
				} else {
					start();
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; the runnable's own setProgress calls arrive with fromUser
				// false and would otherwise seek each second.
				if (fromUser && mediaPlayer != null)
					mediaPlayer.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * 播放本地音频文件
	 */
	public void playMedia(String localPath) throws IOException {
		// Releasing first means a second playMedia call never leaves the earlier player running.
		releasePlay();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(localPath);
		mediaPlayer.prepare();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showPlaying(false);
				seekBar.setProgress(0);
			}
		});
		// The bar uses milliseconds, the same unit as getCurrentPosition and seekTo; a 90 s file
		// gives a maximum of 90000.
		seekBar.setMax(mediaPlayer.getDuration());
		start();
	}

	private void start() {
		mediaPlayer.start();
		showPlaying(true);
		handler.post(updateProgress);
	}

	public View getView() {
		return view;
	}

	/**
	 * 停止播放并释放播放器
	 */
	public void releasePlay() {
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		showPlaying(false);
	}

	private void showPlaying(boolean playing) {
		playBt.setBackgroundResource(playing ? R.drawable.stop_bt : R.drawable.play_bt);
		playBt.setText(playing ? "暂停" : "播放");
	}
}
