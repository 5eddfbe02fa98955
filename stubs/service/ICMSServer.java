/*
 * Stand-in for the content web service that com.dormelio.helper.iCMSWebservice calls, which can't
 * be had here. It reads groups and news from a tab-separated data file and computes each answer
 * from it; it also serves the row pictures in the img folder beside this file.
 *
 * java stubs/service/ICMSServer.java [port] [data file]   (defaults 8080 and stubs/service/icms.tsv)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class ICMSServer {

	// Data file columns: kind (group or news), id, group of a news item, then the eight answered
	// columns less id: name, des, nlike, nview, imgurl, videourl, newsourl.
	private static final Comparator<String[]> NEWEST = Comparator.comparingInt((String[] r) -> Integer.parseInt(r[1])).reversed();
	private static final Comparator<String[]> MOST_VIEWED = Comparator.comparingInt((String[] r) -> Integer.parseInt(r[6])).reversed();

	private final List<String[]> groups = new ArrayList<>(), news = new ArrayList<>();
	private final Path img;

	ICMSServer(Path data) throws IOException {
		img = data.resolveSibling("img");
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] row = line.split("\t", -1);
			(row[0].equals("group") ? groups : news).add(row);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ICMSServer service = new ICMSServer(Paths.get(args.length > 1 ? args[1] : "stubs/service/icms.tsv"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", service::handle);
		server.start();
		System.out.println("Content service stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getQuery();
		String value = query == null ? "" : query.substring(query.indexOf('=') + 1);
		try {
			if (method.startsWith("img/")) {
				Path file = img.resolve(method.substring(4)).normalize();
				if (!file.startsWith(img) || !Files.isRegularFile(file))
					send(exchange, 404, "text/plain", new byte[0]);
				else
					send(exchange, 200, "image/png", Files.readAllBytes(file));
				return;
			}
			List<String[]> rows = answer(method, value);
			if (rows == null)
				send(exchange, 404, "text/plain", new byte[0]);
			else
				send(exchange, 200, "application/json", json(rows, exchange.getRequestHeaders().getFirst("Host")));
		} catch (NumberFormatException e) {
			send(exchange, 400, "text/plain", new byte[0]);
		}
	}

	// The rows that method answers with, or null for a method the service doesn't have.
	List<String[]> answer(String method, String value) {
		switch (method) {
		case "GetHotGroups":
			return first(groups, MOST_VIEWED, 10);
		case "GetHotNews":
			return first(news, MOST_VIEWED, 10);
		case "GetLatestGroups":
			return first(groups, NEWEST, Integer.parseInt(value));
		case "GetLatestNews":
			return first(news, NEWEST, Integer.parseInt(value));
		case "GetRandomGroupsByProduct":
			return random(groups, Integer.parseInt(value));
		case "GetRandomNewsByProduct":
			return random(news, Integer.parseInt(value));
		case "GetNews":
			return first(news.stream().filter(r -> r[2].equals(value)).collect(Collectors.toList()), NEWEST, news.size());
		default:
			return null;
		}
	}

	private static List<String[]> first(List<String[]> rows, Comparator<String[]> order, int count) {
		return rows.stream().sorted(order).limit(count).collect(Collectors.toList());
	}

	private static List<String[]> random(List<String[]> rows, int count) {
		List<String[]> shuffled = new ArrayList<>(rows);
		Collections.shuffle(shuffled);
		return shuffled.subList(0, Math.min(count, shuffled.size()));
	}

	// Each row as the eight strings the app reads, its picture's URL made absolute on host.
	private static byte[] json(List<String[]> rows, String host) {
		List<String> out = new ArrayList<>();
		for (String[] r : rows) {
			String[] fields = { r[1], r[3], r[4], r[5], r[6], "http://" + host + "/img/" + r[7], r[8], r[9] };
			List<String> quoted = new ArrayList<>();
			for (String f : fields)
				quoted.add('"' + f.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
			out.add("[" + String.join(",", quoted) + "]");
		}
		return ("[" + String.join(",", out) + "]").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
