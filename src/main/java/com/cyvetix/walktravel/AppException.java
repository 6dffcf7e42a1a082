/*
 * Wraps one failed data request in a checked exception that records the kind of failure and, for
 * status errors, the HTTP code. AppContext.get picks the factory by what it caught, and io sorts
 * IOExceptions by subclass. makeToast turns the stored kind into a string resource.
 */
package com.cyvetix.walktravel;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 应用程序异常：数据请求失败的种类（网络、HTTP、解析、运行），界面用 makeToast 提示
 *
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Kind codes: only their distinctness matters. TYPE_RUN has no case in makeToast and gets the
	 * default message.
	 */
	private final static byte TYPE_NETWORK = 0x01;
	private final static byte TYPE_SOCKET = 0x02;
	private final static byte TYPE_HTTP_CODE = 0x03;
	private final static byte TYPE_HTTP_ERROR = 0x04;
	private final static byte TYPE_XML = 0x05;
	private final static byte TYPE_IO = 0x06;
	private final static byte TYPE_RUN = 0x07;

	private final byte type;
	/**
	 * The HTTP status for TYPE_HTTP_CODE, 0 for every other kind.
	 */
	private final int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	/** 服务器返回的 HTTP 状态码不是 200 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	/** 数据解析失败 */
	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, 0, e);
	}

	/** 其他运行错误 */
	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}

	/** 读写失败，按种类区分：连不上服务器、连接中断或超时、HTTP 协议错误、其他 */
	public static AppException io(IOException e) {
		byte type = TYPE_IO;
		// ConnectException and NoRouteToHostException subclass SocketException, so they must be
		// tested first to count as network failures. SocketTimeoutException is not a
		// SocketException, hence its own test. EOFException, for example, matches none of these
		// and stays TYPE_IO.
		if (e instanceof UnknownHostException || e instanceof ConnectException
				|| e instanceof NoRouteToHostException)
			type = TYPE_NETWORK;
		else if (e instanceof SocketException || e instanceof SocketTimeoutException)
			type = TYPE_SOCKET;
		else if (e instanceof ProtocolException)
			type = TYPE_HTTP_ERROR;
		return new AppException(type, 0, e);
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		String msg;
		switch (type) {
		case TYPE_HTTP_CODE:
			// The status code is passed into the message as a format argument.
			msg = ctx.getString(R.string.http_status_code_error, code);
			break;
		case TYPE_HTTP_ERROR:
			msg = ctx.getString(R.string.http_exception_error);
			break;
		case TYPE_SOCKET:
			msg = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			msg = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_XML:
			msg = ctx.getString(R.string.xml_parser_failed);
			break;
		case TYPE_IO:
			msg = ctx.getString(R.string.io_exception_error);
			break;
		default:
			msg = ctx.getString(R.string.app_run_code_error);
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
