// Working replacement for afinal's FinalHttp (stubs/, not the real library): POSTs form params with
// HttpURLConnection off the main thread and reports the reply on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final int TIMEOUT = 10 * 1000;
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		post(url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public void post(final String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		final String body = params == null ? "" : params.getParamString();
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				// The request is tried only once here, while afinal's own FinalHttp retries a
				// failed request through its retry handler, so in this stub a dropped connection
				// goes straight to onFailure.
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						final String text = readText(conn.getInputStream());
						conn.disconnect();
						main.post(new Runnable() {
							@Override
							public void run() {
								cb.onSuccess(text);
							}
						});
					} else {
						String msg = conn.getResponseMessage();
						conn.disconnect();
						fail(main, cb, new IOException("HTTP " + code + " " + msg), code, msg);
					}
				} catch (IOException e) {
					fail(main, cb, e, 0, e.toString());
				}
			}
		});
	}

	private static void fail(Handler main, final AjaxCallBack<Object> cb, final Throwable t, final int code,
			final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				cb.onFailure(t, code, msg);
			}
		});
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
