/*
 * Shows one hot point's detail screen: its name, its introduction text and an optional voice
 * guide. On creation it reads the hot point id and the auto-play extra, shows a spinner, and
 * starts two background threads for the basic info and the multimedia list. Each thread reports
 * back to the UI-thread handler, which fills the text views or stores the first audio path. Audio
 * plays either automatically when the auto-play flag is set, or from the right title button; both
 * routes go through the download check, which ends in a handler message that starts playback.
 */
package com.cyvetix.walktravel.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mozillaonline.providers.DownloadManager;
import com.cyvetix.walktravel.AppContext;
import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.HotPointList;
import com.cyvetix.walktravel.bean.IbeaconList;
import com.cyvetix.walktravel.bean.MultimediaList;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.FileUtil;
import com.cyvetix.walktravel.common.UIHelper;
import com.cyvetix.walktravel.widget.MediaCommon;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HotPointGuideDetail extends BaseActivity {

	/**
	 * Static, so it is shared across the app; the back button sets it to true again as it closes
	 * this screen.
	 */
	public static boolean autoPopupAllowed = true;

	Button module_top_left;
	Button module_top_right;
	TextView module_top_title;

	String hotPointId = "";

	TextView place_intro_title;
    TextView tv_hotpoint_introduction;

    LinearLayout layout;
	ProgressDialog pDialog;

    /**
     * Empty means no audio is known yet; it is filled from the first multimedia entry, and both
     * play routes skip work while it is empty.
     */
    String voicePath = "";
    MediaCommon mediaCommon;

	Handler handler;

	/**
	 * Taken from the "flag" extra and false when the extra is absent; when true, audio starts as
	 * soon as the multimedia reply names a path.
	 */
	boolean autoPlay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotpoint_detail);
		// The handler must exist before initView runs, because initContentView starts the worker
		// threads that post to it.
		initCommonVariable();
		initView();
	}

	private void initCommonVariable() {
		Intent intent = getIntent();
		hotPointId = intent.getStringExtra("hotPointId");
        autoPlay = intent.getBooleanExtra("flag",false);

		// Routes worker-thread replies by what (1 = request succeeded, -1 = it failed, 3 = audio
		// file is on disk) and then by arg2 (10 = basic info, 11 = iBeacon lookup, 14 =
		// multimedia). The two requests run on separate threads, so their replies can arrive in
		// either order.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					//根据热点的id获取热点基本信息
					if (msg.arg2 == 11) {
						if (msg.obj != null) {
							IbeaconList ibeaconList = (IbeaconList) msg.obj;
							if (ibeaconList.getIbeaconList().size() > 0) {

								// This local variable hides the field, so the field keeps the id
								// the activity was started with.
								String hotPointId = ibeaconList.getIbeaconList()
										.get(0).getHotPointId();
								if (!hotPointId.equals("")) {
									// Both requests are run again for the hot point tied to the
									// first beacon in the list.
									getHotPointByHotPointId(hotPointId,
											handler, 2);
                                    getMultimediaByHotPointId(hotPointId,handler,2);
								}
							}
						}
					}
					//获取热点的基本信息
					else if (msg.arg2 == 10) {
						if (msg.obj != null) {
							HotPointList hotpointlist = (HotPointList) msg.obj;
							if (hotpointlist.getHotPointList().size() > 0) {
								String name = hotpointlist.getHotPointList()
										.get(0).getName();
								String content = hotpointlist.getHotPointList()
										.get(0).getContent();
								place_intro_title.setText(name);
								tv_hotpoint_introduction.setText(content);
                            }
                        }
                        // The spinner is dismissed once the basic info is in, even when it
                        // holds no entry.
                        pDialog.dismiss();
                    } else if (msg.arg2 == 14) {
                        //获取热点的多媒体信息
                        if (msg.obj != null) {
                            MultimediaList multimediaList = (MultimediaList) msg.obj;
                            if (multimediaList.getMultimediaList().size() > 0) {
                                voicePath = multimediaList.getMultimediaList()
                                        .get(0).getPath();
                            }
                            //播放语音
                            if (autoPlay && !voicePath.equals(""))
                            {
                                // No new download or playback starts while a player is already
                                // playing.
                                if (mediaCommon == null || mediaCommon.mediaPlayer == null || !mediaCommon.mediaPlayer.isPlaying()) {
                                    try {
                                        // The path is URL-encoded before it is appended; for
                                        // example "a b.mp3" becomes "a+b.mp3".
                                        downLoadAudio(URLs.BACK_WEBSITE_ADDRESS + "/" + URLEncoder.encode(voicePath, "utf-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
					}
				}else if (msg.what == 3) {
                    // Each what 3 message builds a new player for the local copy of voicePath. It
                    // makes the media container visible and replaces whatever that container held
                    // with the player's view.
                    mediaCommon = new MediaCommon(HotPointGuideDetail.this);
                    try {
                        String path = FileUtil.getAudioPath(voicePath);
                        mediaCommon.playMedia(path);
                        layout.setVisibility(View.VISIBLE);
                        layout.removeAllViews();
                        layout.addView(mediaCommon.getView());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == -1 && msg.arg2 == 10) {
					// The basic info failed: the spinner goes and the error is shown.
					pDialog.dismiss();
					((AppException) msg.obj).makeToast(HotPointGuideDetail.this);
				}
			}
		};
	}

	private void initView() {
		initTop();
		initContentView();
	}

	private void initTop() {
		module_top_left = (Button) findViewById(R.id.module_top_left);
		module_top_left.setVisibility(View.VISIBLE);
		module_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static flag is set after finish(), still within this click.
				finish();
				autoPopupAllowed = true;
			}
		});
		module_top_title = (TextView) findViewById(R.id.module_top_title);

		module_top_right = (Button) findViewById(R.id.title_right_button);
		module_top_right.setVisibility(View.VISIBLE);
        // The right title button is relabelled for manual voice playback.
        module_top_right.setText("语音");
		module_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                //播放语音
                if(!voicePath.equals("")){
                    // Same guard as the auto-play path: tap again while audio plays and nothing
                    // happens.
                    if (mediaCommon == null || mediaCommon.mediaPlayer == null || !mediaCommon.mediaPlayer.isPlaying()) {
                        try {
                            downLoadAudio(URLs.BACK_WEBSITE_ADDRESS + "/" + URLEncoder.encode(voicePath, "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
			}
		});
	}

	private void initContentView() {

		place_intro_title = (TextView) findViewById(R.id.place_intro_title);
        tv_hotpoint_introduction = (TextView) findViewById(R.id.tv_hotpoint_introduction);
        layout = (LinearLayout) findViewById(R.id.media_id);

		// The spinner is created and shown before the requests start, so the basic-info reply
		// always finds it ready to dismiss.
		pDialog = new ProgressDialog(HotPointGuideDetail.this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("数据加载中,请稍后...");
		pDialog.show();

		// Both calls pass action 2 as arg1, which the handler does not read; only what and arg2
		// decide how a reply is handled.
		getHotPointByHotPointId(hotPointId, handler, 2);
        getMultimediaByHotPointId(hotPointId,handler,2);
	}

	// 获取热点的基本信息
	private void getHotPointByHotPointId(final String hotPointId,
			final Handler handler, final int action) {

		// Runs the lookup off the UI thread. It sends the HotPointList with what 1, or the
		// AppException with what -1, tagged arg2 10.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HotPointList hotpointlist = AppContext.getInstance()
							.getHotPointByHotPointId(hotPointId);
					msg.what = 1;
					msg.obj = hotpointlist;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 10;
				handler.sendMessage(msg);

			}
		}.start();
	}

	//获取多媒体信息
	private void getMultimediaByHotPointId(final String hotPointId,
			final Handler handler, final int action) {

		// Works like the basic-info thread, but tags its reply arg2 14. The handler acts on
		// failure only for arg2 10, so a failed multimedia lookup is dropped.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					MultimediaList multimediaList = AppContext.getInstance()
                            .getHotPointMultimediaList(hotPointId, "2");
					msg.what = 1;
					msg.obj = multimediaList;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 14;
				handler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * Lets this activity instance enqueue at most one download; later calls while the file is
	 * still missing only show the toast.
	 */
	boolean isFirstDownload = true;

	public void downLoadAudio(String audioURL)
			throws UnsupportedEncodingException {

		// The local copy is located from voicePath alone, so the encoded URL is used only to fetch
		// the file.
		File file = new File(FileUtil.getAudioPath(voicePath));

		// A missing path, or one that is not a regular file, counts as not downloaded.
		if (!file.exists() || !file.isFile()) {
			UIHelper.ToastMessage(HotPointGuideDetail.this,
					"正在连接下载音频，请稍后...");

			if (isFirstDownload) {
				Uri srcUri = Uri.parse(audioURL);
				DownloadManager.Request request;
				request = new DownloadManager.Request(srcUri);
				// The file is saved under "walktravel/audio" in public external storage, named by
				// voicePath.
				request.setDestinationInExternalPublicDir("walktravel/audio",
						voicePath);
				request.setDescription(voicePath + "下载");
				DownloadManager mDownloadManager = new DownloadManager(
						getContentResolver(), getPackageName());
				mDownloadManager.enqueue(request);

				isFirstDownload = false;
			}

		} else {
			// A zero-length file is treated as incomplete: no message is sent and nothing plays.
			if (file.exists() && file.isFile()
					&& (file.length() > 0)) {

				// Playback is handed to the handler's what 3 branch rather than started here.
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);

			}
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        // The collection request is only a hint to the VM, made each time the screen pauses.
        System.gc();
    }

    @Override
    protected void onDestroy() {
        // The player is released only if one was ever built, and the spinner is dismissed so its
        // window does not outlive the activity.
        if(mediaCommon!=null)
            mediaCommon.releasePlay();
        pDialog.dismiss();
        super.onDestroy();
    }
}
