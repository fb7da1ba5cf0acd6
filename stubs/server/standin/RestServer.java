// Stand-in for the app's server: the REST server (api/v2/...), the chat history (chat/getRoomMessage),
// the static files under APP_URL (placeholder images and audio, uploaded avatars) and the test, score,
// dictionary and topic pages.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class RestServer {

	final Store store;
	final HttpServer http;
	final String base;
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	RestServer(Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		store.base = base;
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			// APP_URL ends in "/" and the app's paths start with "/": "//img/x.png" reads as a host name
			String path = (uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
			path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
			Map<String, String> p = new HashMap<String, String>();
			parse(uri.getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod())) {
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			}
			Object json = path.equals("chat/getRoomMessage") ? store.roomPage(Store.p(p, "roomID"), Store.n(p, "pageNo")) : store.call(path, p);
			if (json != null) {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("(img|avatars)/[\\w.-]+\\.png")) {
				// Any PNG name under img or avatars gets a generated one-colour square rather than
				// a stored picture, so every such name answers 200.
				send(ex, 200, "image/png", png(path));
			} else if (path.matches("audio/[\\w.-]+\\.wav")) {
				// Every .wav under audio gets the same half-second tone, whatever topic it names.
				send(ex, 200, "audio/wav", wav());
			} else if (path.startsWith("users/") && store.file("/" + path) != null) {
				send(ex, 200, "image/png", store.file("/" + path));
			} else if (path.matches("practice|score|dict|topic")) {
				// The test, score, dictionary and topic pages are minimal HTML built here from the
				// seeded data.
				String html = path.equals("practice") ? practice(p) : path.equals("score") ? score(p) : path.equals("dict") ? dict(p) : topic(p);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", page(html == null ? "<p>Not found</p>" : html));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	// ---- pages

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] page(String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>English Podcast</title></head><body style=\"font-family:sans-serif\">" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// test of a topic: pick the definition of each word; sent to the score page
	String practice(Map<String, String> p) {
		Store.Topic t = store.topic(Store.n(p, "topic"));
		if (t == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<h2>Test: " + esc(t.name) + "</h2><form action=\"score\" method=\"get\">");
		b.append("<input type=\"hidden\" name=\"user\" value=\"" + esc(Store.p(p, "user")) + "\"><input type=\"hidden\" name=\"topic\" value=\"" + t.id + "\">");
		int n = t.vocabulary.size();
		for (int i = 0; i < n; i++) {
			b.append("<p><b>" + esc(t.vocabulary.get(i)[0]) + "</b><br><select name=\"q" + i + "\">");
			for (int k = 0; k < n; k++) {
				// The options are rotated, not shuffled, so for question i the right definition
				// (value i) is always the last option. For example, with 3 words, question 0 lists
				// 1, 2, 0.
				int j = (k + i + 1) % n;
				b.append("<option value=\"" + j + "\">" + esc(t.vocabulary.get(j)[1]) + "</option>");
			}
			b.append("</select></p>");
		}
		return b.append("<input type=\"submit\" id=\"submit\" value=\"Check\"></form>").toString();
	}

	// highest scores of a topic (all topics when topic is empty); with answers, scores them first
	String score(Map<String, String> p) {
		String user = Store.p(p, "user");
		Store.Topic t = store.topic(Store.n(p, "topic"));
		StringBuilder b = new StringBuilder();
		if (t != null && p.containsKey("q0")) {
			int right = 0;
			for (int i = 0; i < t.vocabulary.size(); i++) {
				right += Store.p(p, "q" + i).equals(String.valueOf(i)) ? 1 : 0;
			}
			int score = right * 100 / t.vocabulary.size();
			if (!user.isEmpty()) {
				store.saveScore(user, t.id, score);
			}
			b.append("<h2 id=\"score\">Your score: " + score + "</h2>");
		}
		b.append("<h3>Highest scores: " + (t == null ? "all topics" : esc(t.name)) + "</h3><table border=\"1\" cellpadding=\"4\">");
		b.append("<tr><th>#</th><th>User</th><th>Topic</th><th>Score</th></tr>");
		List<String[]> rows = store.highScores(user, t == null ? 0 : t.id);
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			String td = r[3].equals("true") ? "<td><b>" : "<td>", tde = r[3].equals("true") ? "</b></td>" : "</td>";
			b.append("<tr>" + td + (i + 1) + tde + td + esc(r[0]) + tde + td + esc(r[1]) + tde + td + r[2] + tde + "</tr>");
		}
		return b.append(rows.isEmpty() ? "<tr><td colspan=\"4\">No scores yet</td></tr></table>" : "</table>").toString();
	}

	String dict(Map<String, String> p) {
		String word = Store.p(p, "keyword"), d = store.define(word);
		return "<h2 id=\"word\">" + esc(word) + "</h2><p id=\"definition\">" + (d == null ? "No definition found." : esc(d)) + "</p>";
	}

	// the page a Like points to
	String topic(Map<String, String> p) {
		Store.Topic t = store.topic(Store.n(p, "id"));
		return t == null ? null : "<h2>" + esc(t.name) + "</h2><img src=\"img/topic" + t.id + ".png\"><p>" + esc(t.desc) + "</p>";
	}

	// ---- placeholder files: a plain PNG of a colour taken from its name, a short tone

	static byte[] png(String name) throws IOException {
		int c = name.hashCode(), w = 96, h = 96;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < h; y++) {
				d.write(0);
				for (int x = 0; x < w; x++) {
					d.write(new byte[] { (byte) (64 + (c & 127)), (byte) (64 + (c >> 8 & 127)), (byte) (64 + (c >> 16 & 127)) });
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(o, "IDAT", pixels.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	// half a second of 440 Hz, 8 kHz 8-bit mono
	static byte[] wav() {
		int rate = 8000, n = 4000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
		}
		return b.array();
	}
}
