// Stands in for the mozillaonline download manager library: HTTP downloads on a thread, statuses kept in memory.
package com.mozillaonline.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
	private static final String TAG = "DownloadManager";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STATUS = "status";

	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	/** Download id to status, shared by every instance of the process. */
	private static final Map<Long, Integer> statuses = new HashMap<Long, Integer>();
	private static long lastId = 0;

	/**
	 * Both arguments are ignored here. The library's manager works through the content resolver
	 * instead.
	 */
	public DownloadManager(ContentResolver resolver, String packageName) {
	}

	public long enqueue(final Request request) {
		final long id;
		synchronized (statuses) {
			id = ++lastId;
			// A new download is marked running at once. The library's starts as pending and can
			// later be paused, states this stub never records.
			statuses.put(id, STATUS_RUNNING);
		}
		new Thread() {
			@Override
			public void run() {
				int status = download(request) ? STATUS_SUCCESSFUL : STATUS_FAILED;
				synchronized (statuses) {
					statuses.put(id, status);
				}
			}
		}.start();
		return id;
	}

	/**
	 * Only the _id and status columns are filled. A query without setFilterById matches nothing
	 * here, whereas the library's lists every download.
	 */
	public Cursor query(Query query) {
		MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_ID, COLUMN_STATUS });
		synchronized (statuses) {
			Integer status = statuses.get(query.id);
			if (status != null) {
				cursor.addRow(new Object[] { query.id, status });
			}
		}
		return cursor;
	}

	/** Writes to a ".part" file first, so the destination appears only when complete. */
	private static boolean download(Request request) {
		Log.i(TAG, request.description + ": " + request.uri);
		File part = new File(request.destination.getPath() + ".part");
		try {
			part.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, request.uri + ": HTTP " + connection.getResponseCode());
					return false;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
			return part.renameTo(request.destination);
		} catch (IOException e) {
			Log.w(TAG, request.uri + ": " + e);
			part.delete();
			return false;
		}
	}

	public static class Request {
		private final Uri uri;
		private File destination;
		private CharSequence description;

		public Request(Uri uri) {
			this.uri = uri;
		}

		/** The file lands at {@code <external storage>/dirType/subPath}. */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			destination = new File(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
			return this;
		}

		public Request setDescription(CharSequence description) {
			this.description = description;
			return this;
		}
	}

	public static class Query {
		private long id = -1;

		public Query setFilterById(long id) {
			this.id = id;
			return this;
		}
	}
}
