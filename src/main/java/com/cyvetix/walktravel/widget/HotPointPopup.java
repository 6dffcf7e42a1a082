/*
 * Manages a popup view over a map that shows a hot point's name and description, with play and
 * pause buttons for its audio. setInfo fills the view and resets playback; show adds it to a
 * FrameLayout above an anchor point; moveBy shifts it as the map scrolls; and hide removes it. The
 * first play press fetches the point's audio list and downloads the file on a worker thread, then
 * starts a MediaPlayer only if the same point is still shown, and later presses resume that
 * player. The worker thread passes all view and player work to runOnUiThread.
 */
package com.cyvetix.walktravel.widget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.HotPoint;
import com.cyvetix.walktravel.bean.MultimediaList;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.FileUtil;
import com.cyvetix.walktravel.common.UIHelper;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 二维地图上热点的信息框：显示热点名称和介绍，可下载并播放热点的语音
 */
public class HotPointPopup {

	private Activity activity;
	private View content;
	private TextView detail;
	private Button play;
	private Button pause;
	/**
	 * Set by show and reused by moveBy, so moveBy must not run before show.
	 */
	private FrameLayout.LayoutParams params;
	private HotPoint hotPoint;
	private MediaPlayer mediaPlayer;

	public HotPointPopup(Activity activity, View content, FrameLayout parent) {
		this.activity = activity;
		this.content = content;
		detail = (TextView) content.findViewById(R.id.tv_map_point_detail);
		play = (Button) content.findViewById(R.id.map_point_play);
		pause = (Button) content.findViewById(R.id.map_point_pause);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing player means playback was paused, so play resumes it instead of
				// loading again.
				if (mediaPlayer != null) {
					mediaPlayer.start();
					showPlaying(true);
				} else if (hotPoint != null) {
					loadAudio(hotPoint);
				}
			}
		});
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					mediaPlayer.pause();
				// The buttons are swapped even when nothing is playing, so the pause button always
				// turns back into play.
				showPlaying(false);
			}
		});
	}

	public boolean isVisible() {
		// The popup counts as visible while the content view has a parent, that is after show and
		// before hide.
		return content.getParent() != null;
	}

	/**
	 * 设置热点信息（可为null，此时不显示内容也不能播放）
	 */
	public void setInfo(HotPoint hotPoint) {
		// Audio of the previous point is released first, so a new point never plays the old file.
		releasePlay();
		this.hotPoint = hotPoint;
		if (hotPoint == null) {
			detail.setText("");
			// releasePlay has just made play visible, so this must come after it to hide the
			// button again for a null point.
			play.setVisibility(View.GONE);
		} else {
			detail.setText(hotPoint.getName() + "\n" + hotPoint.getContent());
			play.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 在parent中显示，信息框底边中点位于(x, y)
	 */
	public void show(FrameLayout parent, int x, int y) {
		// Measured with unspecified specs to get the view's natural size, because the margins
		// below depend on it.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		// Example: a 200×80 view shown at (500, 300) gets leftMargin 400 and topMargin 220, which
		// puts its bottom centre on the point.
		params.leftMargin = x - content.getMeasuredWidth() / 2;
		params.topMargin = y - content.getMeasuredHeight();
		// addView throws IllegalStateException while content still has a parent, so hide must come
		// before showing the popup again.
		parent.addView(content, params);
	}

	/**
	 * 随地图滚动移动信息框
	 */
	public void moveBy(int dx, int dy) {
		// Shifts by the same pixel delta as the map, keeping the popup fixed to its map point;
		// setLayoutParams causes the re-layout.
		params.leftMargin += dx;
		params.topMargin += dy;
		content.setLayoutParams(params);
	}

	/**
	 * 隐藏信息框并停止播放
	 */
	public void hide() {
		releasePlay();
		if (content.getParent() != null)
			((ViewGroup) content.getParent()).removeView(content);
	}

	/**
	 * With no player, this only resets the buttons to the play state.
	 */
	public void releasePlay() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		showPlaying(false);
	}

	private void showPlaying(boolean playing) {
		play.setVisibility(playing ? View.GONE : View.VISIBLE);
		pause.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	// 后台取得热点的语音（多媒体类型2），未缓存时下载到音频目录，然后播放
	private void loadAudio(final HotPoint hp) {
		UIHelper.ToastMessage(activity, "正在加载语音，请稍后...");
		new Thread() {
			public void run() {
				try {
					MultimediaList list = AppContext.getInstance().getHotPointMultimediaList(hp.getId(), "2");
					if (list.getMultimediaList().isEmpty()) {
						toast("该热点暂无语音");
						return;
					}
					// Only the first returned entry's path is used.
					String path = list.getMultimediaList().get(0).getPath();
					final String audioPath = FileUtil.getAudioPath(path);
					// URLEncoder encodes the whole path, so any '/' in it becomes %2F after the
					// site address.
					FileUtil.downloadForCache(URLs.BACK_WEBSITE_ADDRESS + "/" + URLEncoder.encode(path, "utf-8"), audioPath);
					// A second tap during a download starts a second load, and the mediaPlayer ==
					// null check lets only the first finished load start a player.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// 下载期间信息框已关闭或换了热点时不再播放
							if (hotPoint == hp && isVisible() && mediaPlayer == null)
								startPlay(audioPath);
						}
					});
				} catch (final AppException e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// AppException is reported through its own makeToast, on the UI
							// thread.
							e.makeToast(activity);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					toast("语音下载失败");
				}
			}
		}.start();
	}

	private void startPlay(String audioPath) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(audioPath);
			// prepare is synchronous; if it or setDataSource throws an IOException, the player is
			// released and the buttons reset.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is kept after completion, so the next play tap calls start on it
					// and playback restarts from the beginning.
					showPlaying(false);
				}
			});
			mediaPlayer.start();
			showPlaying(true);
		} catch (IOException e) {
			e.printStackTrace();
			releasePlay();
			toast("语音播放失败");
		}
	}

	/**
	 * Lets worker threads show a toast by posting it to the UI thread.
	 */
	private void toast(final String text) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				UIHelper.ToastMessage(activity, text);
			}
		});
	}
}
