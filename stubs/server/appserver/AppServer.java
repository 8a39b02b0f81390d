/*
 * Serves the app's HTTP calls on localhost from a data file read once at construction, where each
 * non-blank line not starting with # gives a phone, its server number and semicolon-separated
 * number=name favourites. One synchronized handler answers the list, delete, number and
 * notification paths with hand-built JSON. It draws any known thumbnail as the same plain blue
 * 48-pixel PNG and keeps notifications in memory.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stands in for the app's server, which is not part of this code: the calls the app makes, on
 * this machine, with the users, favourites and server numbers of a data file held in memory.
 */
public class AppServer {

	private final Map<String, String> serverNumbers = new HashMap<>();
	private final Map<String, Map<String, String>> favourites = new HashMap<>();
	/** each notification sent: to, from, message, type */
	public final List<String[]> notifications = Collections.synchronizedList(new ArrayList<String[]>());
	private final HttpServer http;

	public AppServer(Path data, int port) throws IOException {
		for (String line : Files.readAllLines(data)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			serverNumbers.put(f[0], f[1]);
			Map<String, String> favs = new LinkedHashMap<>();
			for (String fav : f[2].split(";")) {
				if (!fav.isEmpty()) {
					favs.put(fav.substring(0, fav.indexOf('=')), fav.substring(fav.indexOf('=') + 1));
				}
			}
			favourites.put(f[0], favs);
		}
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		Map<String, String> favs = favourites.getOrDefault(q.get("phone"), new LinkedHashMap<>());
		if (path.equals("/getfavlist.php")) {
			StringBuilder json = new StringBuilder("[");
			for (Map.Entry<String, String> e : favs.entrySet()) {
				json.append(json.length() > 1 ? "," : "").append("{\"favnum\":").append(quote(e.getKey()))
						.append(",\"favname\":").append(quote(e.getValue())).append("}");
			}
			send(ex, 200, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/favdelete.php")) {
			send(ex, 200, ("{\"code\":" + (favs.remove(q.get("favnum")) != null ? 1 : 0) + "}").getBytes());
		} else if (path.equals("/getpic.php")) {
			send(ex, 200, ("{\"code\":" + quote(serverNumbers.getOrDefault(q.get("phone"), "not found")) + "}").getBytes());
		} else if (path.startsWith("/images/thumbnails/") && serverNumbers.containsValue(path.substring(19).replace(".png", ""))) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(30, 110, 200));
			g.fillRect(0, 0, 48, 48);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			send(ex, 200, png.toByteArray());
		} else if (path.equals("/sendnotification.php")) {
			notifications.add(new String[] {q.get("tonum"), q.get("phone"), q.get("msg"), q.get("type")});
			System.out.println("notification to " + q.get("tonum") + " from " + q.get("phone") + ": " + q.get("msg"));
			send(ex, 200, "{\"code\":1}".getBytes());
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
