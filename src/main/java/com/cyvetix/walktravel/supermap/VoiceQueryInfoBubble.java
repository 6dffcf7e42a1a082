/*
 * A popup shown for a voice mark, with the mark's text and a play button. A click plays the audio
 * at UIHelper.audioPath plus pathName through a MediaCommon, whose view goes into the media
 * layout. Closing the popup releases that playback. Callers construct it, call setItem, then show.
 * dismiss works only after show, since mDialog is created there.
 */
package com.cyvetix.walktravel.supermap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.widget.MediaCommon;

/*
 * 点击语音标记弹出的对话框
 */
public class VoiceQueryInfoBubble {
	Context mContext;
	View mView = null;
	private PopupWindow mDialog;
	String content = "";
	String pathName = "";
	public MediaCommon mediaCommon;

	@SuppressLint("InflateParams")
	public VoiceQueryInfoBubble(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.v1_voice_infolist, null);
		layout = (LinearLayout) mView.findViewById(R.id.media_id);
		bt_openVoice = (Button) mView.findViewById(R.id.bt_openVoice);
		bt_openVoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty path does nothing. A click while audio is still playing is ignored,
				// because a new MediaCommon is made only when none exists or its player is not
				// playing.
				if (!"".equals(pathName)) {
					if (mediaCommon == null
							|| mediaCommon.mediaPlayer == null || !mediaCommon.mediaPlayer.isPlaying()) {
						// The cast needs the context given to the constructor to be an Activity.
						mediaCommon = new MediaCommon((Activity) mContext);
						String audioPath;
						try {
							audioPath = UIHelper.audioPath+pathName ;// 音频地址
							mediaCommon.playMedia(audioPath);
							layout.setVisibility(View.VISIBLE);
							// Old views are removed first, so only the current player's view is
							// shown.
							layout.removeAllViews();
							layout.addView(mediaCommon.getView());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
		tv_voiceword = (TextView) mView.findViewById(R.id.tv_voiceword);
	}

	Button bt_openVoice;
	LinearLayout layout;
	TextView tv_voiceword;

	/**
	 * This keeps the path for the play button and shows content right away in the text view.
	 */
	public void setItem(String content, String pathName) {
		this.content = content;
		this.pathName = pathName;
		tv_voiceword.setText(content);
	}

	/**
	 * mDialog is set only in show, so this must not be called before show.
	 */
	public void dismiss() {
		mDialog.dismiss();
	}

	public void show(View targetView, float x, float y) {

		// The size is given in density-independent units and turned into pixels. For example, a
		// density of 2.0 gives 750 by 450 px.
		final float scale = mContext.getResources().getDisplayMetrics().density;
		int width = (int) (375 * scale);
		int height = (int) (225 * scale);
		mDialog = new PopupWindow(mView, width, height, true);
		mDialog.setFocusable(true);
		mDialog.setBackgroundDrawable(new ColorDrawable(
				android.R.color.white));
		// The background is made fully transparent, so only the inflated layout can be seen.
		mDialog.getBackground().setAlpha(0);
		mDialog.getContentView().getHeight();
		// The popup's top-left corner is placed so it sits centred above the touch point. For
		// example, with x 500, y 900 and width 750 by height 450, it goes to (125, 450).
		mDialog.showAtLocation(targetView, Gravity.LEFT | Gravity.TOP, (int) x
				- width / 2, (int) y - height);
		mDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup in any way stops and releases the audio started by the play
				// button.
				if (mediaCommon != null) {
					mediaCommon.releasePlay();
				}
			}
		});
	}

}
