package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the app's own content server, which cannot be had here. It answers on this
 * machine's loopback from the files in its data folder:
 * - app/d1con?request=info: the app info and the two exit ads, from info.properties
 * - app/d3con?request=contents&start=..&end=..: the rows of rows.txt dated from end to start
 * - images/NAME: a file of images/, with its Content-Length
 * - push/save?regid=..: keeps the registration id
 * Rows give their date as days before today, so the sample stays current.
 *
 * Start it alone with: java stubs/server/contentserver/ContentServer.java [port] [data folder]
 */
public class ContentServer {

	private final HttpServer server;
	private final File dataDir;
	private final List<String> registrationIds = new ArrayList<String>();

	public ContentServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String> registrationIds() {
		return new ArrayList<String>(registrationIds);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		try {
			if (path.equals("/app/d1con") && "info".equals(query.get("request"))) {
				send(exchange, "application/json", info(base).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/app/d3con") && "contents".equals(query.get("request"))) {
				send(exchange, "application/json", contents(base, query.get("start"), query.get("end")).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/push/save") && query.containsKey("regid")) {
				synchronized (this) {
					registrationIds.add(query.get("regid"));
				}
				send(exchange, "application/json", "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/") && new File(dataDir, path).isFile()) {
				send(exchange, "image/png", Files.readAllBytes(new File(dataDir, path).toPath()));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private String info(String base) throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "info.properties").toPath()), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return "{\"0\":" + array("0", p.getProperty("message"), p.getProperty("version"), p.getProperty("link"), p.getProperty("store"))
				+ ",\"1\":" + array("1", "ad1", base + "images/" + p.getProperty("ad1.image"), p.getProperty("ad1.link"))
				+ ",\"2\":" + array("2", "ad2", base + "images/" + p.getProperty("ad2.image"), p.getProperty("ad2.link"), p.getProperty("adDisp"))
				+ "}";
	}

	private String contents(String base, String start, String end) throws IOException {
		StringBuilder rows = new StringBuilder();
		for (String line : Files.readAllLines(new File(dataDir, "rows.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			String date = LocalDate.now().minusDays(Integer.parseInt(f[0])).toString();
			if (date.compareTo(end) >= 0 && date.compareTo(start) <= 0) {
				rows.append(rows.length() == 0 ? "" : ",").append(array(date, f[1], f[2], base + "images/" + f[3]));
			}
		}
		return "{\"data\":[" + rows + "]}";
	}

	private static String array(String... values) {
		StringBuilder json = new StringBuilder("[");
		for (String v : values) {
			json.append(json.length() == 1 ? "" : ",").append('"');
			for (char c : v.toCharArray()) {
				json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			json.append('"');
		}
		return json.append(']').toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		new ContentServer(port, dataDir).start();
		System.out.println("content server on http://127.0.0.1:" + port + "/ from " + dataDir);
	}
}
