package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * StoreServer: a small working replacement for the app's remote server (the http://203.0.113.x:8080/ms/... API
 * and the port-90 file hosts), for runs and tests. Not part of the app.
 *
 * Data is kept in memory, loaded at start from stubs/seed.json (relative to the working directory);
 * pictures come from stubs/pictures and from uploads (a temp folder). The app reaches it as an HTTP proxy
 * (JVM properties http.proxyHost=127.0.0.1, http.proxyPort=port()), so every host is answered by the request's path:
 * POST/GET /ms/<Name> (API, see AccountApi, ShopApi, OrderApi), /ms/UploadServlet (multipart part "file"),
 * GET /pictures/ms/<file> (uploads and seed pictures), GET /<file> (files of the port-90 hosts). Anything else: 404.
 */
public class StoreServer {

	/** One API call: returns the reply (a map turned into JSON). */
	interface Handler {
		Object handle(Req r);
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final Db db;
	final File pictures = new File("stubs/pictures");
	final File uploads;
	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private int uploadSeq;

	private StoreServer(int port) throws IOException {
		db = new Db(new File("stubs/seed.json"));
		uploads = Files.createTempDirectory("storems-uploads").toFile();
		new AccountApi(db).register(handlers);
		new ShopApi(db).register(handlers);
		new OrderApi(db).register(handlers);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				serve(ex);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	/** Starts the server on the port (0 = a free port), reading the seed. */
	public static StoreServer start(int port) {
		try {
			return new StoreServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Stops the server and deletes its uploads. */
	public void stop() {
		http.stop(0);
		File[] files = uploads.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		uploads.delete();
	}

	/** The last SMS code sent to the mobile (null if none), for tests. */
	public String lastCode(String mobile) {
		synchronized (db) {
			Db.Sms s = db.sms.get(mobile);
			return s == null ? null : s.code;
		}
	}

	public static void main(String[] args) {
		StoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("StoreServer on port " + s.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		// 代理形式的请求带完整URI, 只看路径; 合并 "//"
		String path = ex.getRequestURI().getPath();
		if (path == null)
			path = "/";
		path = path.replaceAll("/{2,}", "/");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.startsWith("/ms/")) {
			String name = path.substring(4);
			if (name.equals("UploadServlet")) {
				sendJson(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
				return;
			}
			Handler h = handlers.get(name);
			if (h == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> form = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("multipart/"))
				parseForm(new String(body, StandardCharsets.UTF_8), form);
			Object reply;
			synchronized (db) {
				reply = h.handle(new Req(db, form));
			}
			sendJson(ex, reply);
		} else if (path.startsWith("/pictures/ms/")) {
			String name = path.substring("/pictures/ms/".length());
			File f = file(uploads, name);
			sendFile(ex, f != null ? f : file(pictures, name));
		} else {
			sendFile(ex, file(pictures, path.substring(1)));
		}
	}

	/** A plain file of the folder, or null (no sub-folders, no "..") */
	private static File file(File dir, String name) {
		if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith("."))
			return null;
		File f = new File(dir, name);
		return f.isFile() ? f : null;
	}

	private static void parseForm(String s, Map<String, String> form) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			try {
				form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				// 无法解码的字段忽略
			}
		}
	}

	/** multipart/form-data: keeps the part "file" under a new name in the upload folder. */
	private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return Api.fail("上传失败");
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int next = indexOf(body, delim, pos + delim.length);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
				if (head.contains("name=\"file\"") || head.contains("name=file")) {
					String ext = ".jpg";
					int fn = head.indexOf("filename=\"");
					if (fn >= 0) {
						String fname = head.substring(fn + 10, head.indexOf('"', fn + 10));
						int dot = fname.lastIndexOf('.');
						if (dot >= 0 && fname.substring(dot).matches("\\.[A-Za-z0-9]{1,5}"))
							ext = fname.substring(dot).toLowerCase();
					}
					String name;
					synchronized (this) {
						name = System.currentTimeMillis() + String.format("%03d", uploadSeq++ % 1000) + ext;
					}
					int start = headEnd + 4, end = next - 2; // 去掉分隔符前的 \r\n
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					data.write(body, start, Math.max(0, end - start));
					Files.write(new File(uploads, name).toPath(), data.toByteArray());
					Map<String, Object> r = Api.reply("2000", "上传成功");
					r.put("data", name);
					return r;
				}
			}
			pos = next;
		}
		return Api.fail("上传失败");
	}

	private static int indexOf(byte[] a, byte[] key, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - key.length; i++) {
			for (int j = 0; j < key.length; j++)
				if (a[i + j] != key[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void sendJson(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		if (f == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String n = f.getName().toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
		}
	}

	/** One request: its form fields and the data. */
	static class Req {
		final Db db;
		final Map<String, String> form;

		Req(Db db, Map<String, String> form) {
			this.db = db;
			this.form = form;
		}

		/** A form field, "" when absent. */
		String p(String key) {
			String v = form.get(key);
			return v == null ? "" : v.trim();
		}

		/** The user of req_token, or null. */
		Row user() {
			String uid = db.sessions.get(p("req_token"));
			return uid == null ? null : db.find(db.users, "uid", uid);
		}

		/** The store owned by the token's user, or null. */
		Row store(Row user) {
			return user == null || user.s("sid").isEmpty() ? null : db.find(db.stores, "sid", user.s("sid"));
		}
	}

	static Map<String, Object> map() {
		return new LinkedHashMap<String, Object>();
	}
}
