/*
 * Checks for a newer app version and, if the user agrees, downloads and installs it.
 * checkAppUpdate records the installed versionCode and fetches the version JSON on a background
 * thread. The worker threads touch no views; they only send message codes to mHandler, which
 * compares versions, shows the notice or "already latest" dialog, updates download progress and
 * launches the installer. The one shared instance keeps the context, dialog views and download
 * state between these steps, so each call overwrites what the previous one set.
 */
package com.cyvetix.walktravel.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvetix.walktravel.R;
import com.cyvetix.walktravel.bean.URLs;
import com.cyvetix.walktravel.common.StringUtils;
import com.cyvetix.walktravel.common.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONObject;

/**
 * 应用程序更新工具包：读取服务器上的版本信息（ver.json），有新版本时提示下载安装
 */
public class UpdateManager {

	/**
	 * Message codes that the worker threads send to mHandler, each selecting one branch of
	 * handleMessage.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;
	private static final int CHECK_OVER = 4;

	/**
	 * Created on the first getUpdateManager call and returned by every later call.
	 */
	private static UpdateManager updateManager;

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * Percentage from 0 to 100, written by the download thread and read by mHandler on
	 * DOWN_UPDATE.
	 */
	private int progress;
	private String apkFilePath;
	private boolean isShowMsg;
	private int curVersionCode;

	/** 服务器上的版本：versionCode，versionName，updateLog */
	private JSONObject mUpdate;

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the instance; that is where dialogs and progress views are handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAILED:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "无法下载安装文件");
				break;
			case CHECK_OVER:
				// Example: a server versionCode of 12 against an installed 11 shows the notice,
				// and 11 against 11 does not; optInt gives 0 for a missing versionCode, which
				// never exceeds an installed code of 0 or more.
				if (mUpdate != null && mUpdate.optInt("versionCode") > curVersionCode) {
					showNoticeDialog();
				} else if (isShowMsg) {
					new AlertDialog.Builder(mContext).setTitle("系统提示").setMessage("您当前已经是最新版本")
							.setPositiveButton("确定", null).show();
				}
				break;
			}
		}
	};

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查App更新
	 * 
	 * @param isShowMsg 是否显示"已是最新版本"的提示
	 */
	public void checkAppUpdate(Context context, final boolean isShowMsg) {
		this.mContext = context;
		this.isShowMsg = isShowMsg;
		try {
			curVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package falls back to 0, so any server versionCode above 0 offers an
			// update.
			curVersionCode = 0;
		}
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(URLs.UPDATE_VERSION).openStream();
					// The whole stream is read into one string before parsing; any network or JSON
					// error lands in the catch and leaves mUpdate null.
					mUpdate = new JSONObject(StringUtils.getString(is));
				} catch (Exception e) {
					mUpdate = null;
				}
				// CHECK_OVER is sent after success and after failure alike, so the handler always
				// runs its comparison.
				mHandler.sendEmptyMessage(CHECK_OVER);
			}
		}.start();
	}

	/** 显示版本更新通知对话框 */
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage(mUpdate.optString("versionName") + "\n" + mUpdate.optString("updateLog"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 显示下载对话框并下载安装包 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本").setView(v).create();
		downloadDialog.show();

		// The file keeps the last path segment of the download URL as its name, under the update/
		// directory of the app's root path.
		apkFilePath = UIHelper.walkTravelRootPath + "update/"
				+ URLs.UPDATE_DOWNLOAD_URL.substring(URLs.UPDATE_DOWNLOAD_URL.lastIndexOf('/') + 1);
		new Thread() {
			public void run() {
				try {
					File apkFile = new File(apkFilePath);
					// Creates update/ when needed; if the directory cannot be made, the
					// FileOutputStream below throws and the DOWN_FAILED branch runs.
					apkFile.getParentFile().mkdirs();
					// 安装包名为中文，按URI转为ASCII
					HttpURLConnection conn = (HttpURLConnection) new URL(new URI(URLs.UPDATE_DOWNLOAD_URL).toASCIIString())
							.openConnection();
					// getContentLength is -1 when the server sends no length, and the progress
					// formula then reports 0.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					for (int numread = is.read(buf); numread > 0; numread = is.read(buf)) {
						count += numread;
						fos.write(buf, 0, numread);
						// The float division keeps the fraction: 524288 of 2097152 bytes gives
						// 0.25, so 25, whereas integer division would give 0 until the end.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// One message goes out per buffer of up to 1024 bytes; the handler shows
						// whatever progress holds when it runs.
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
					fos.close();
					is.close();
					// Reached only after read returns -1, so installation starts once the whole
					// file is written.
					mHandler.sendEmptyMessage(DOWN_OVER);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(DOWN_FAILED);
				}
			}
		}.start();
	}

	/** 安装下载的apk */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
