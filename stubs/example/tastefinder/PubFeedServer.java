/*
 * Stand-in for the pub feed server at tastefinder.example, which can't be had here. It answers
 * GET /iphone/tastefinder?type=geo&search=LAT,LNG&source=LAT,LNG from the made-up pubs in
 * pubs.csv beside it: the pubs within RADIUS_MILES of the search point, nearest first, as one
 * line of JSON {"marker0":{...},"marker1":{...}} ({} when none is near). A request without a
 * valid search point gets HTTP 400. Start it with main(port); the app reaches it through the JVM
 * proxy settings http.proxyHost=127.0.0.1 and http.proxyPort=port.
 */
package example.tastefinder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PubFeedServer implements HttpHandler {
	static final double RADIUS_MILES = 25;
	private static final double EARTH_RADIUS_MILES = 3958.8;
	private static final String[] FIELDS = { "title", "address", "city", "postcode", "telephone", "website", "image" };

	private final List<String[]> pubs = new ArrayList<String[]>();
	private HttpServer server;

	public PubFeedServer() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(PubFeedServer.class.getResourceAsStream("pubs.csv"), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				pubs.add(line.split(","));
			}
		}
		in.close();
	}

	/** Starts serving on 127.0.0.1:port (0 takes a free port) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		double[] point = null;
		if (!exchange.getRequestURI().getPath().equals("/iphone/tastefinder")) {
			status = 404;
			body = "Not found";
		} else if ((point = parsePoint(queryValue(exchange.getRequestURI().getRawQuery(), "search"))) == null) {
			status = 400;
			body = "search must be LAT,LNG";
		} else {
			body = answer(point[0], point[1]) + "\n";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The JSON line for the pubs near lat,lng, nearest first. */
	String answer(double lat, double lng) {
		List<Object[]> near = new ArrayList<Object[]>();
		for (String[] pub : pubs) {
			double miles = distanceMiles(lat, lng, Double.parseDouble(pub[7]), Double.parseDouble(pub[8]));
			if (miles <= RADIUS_MILES) {
				near.add(new Object[] { miles, pub });
			}
		}
		Collections.sort(near, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare((Double) a[0], (Double) b[0]);
			}
		});
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < near.size(); i++) {
			String[] pub = (String[]) near.get(i)[1];
			json.append(i == 0 ? "" : ",").append("\"marker").append(i).append("\":{");
			for (int f = 0; f < FIELDS.length; f++) {
				json.append(quote(FIELDS[f])).append(':').append(quote(pub[f])).append(',');
			}
			json.append("\"distance\":").append(quote(String.format(Locale.ROOT, "%.1f", (Double) near.get(i)[0])));
			json.append(",\"lat\":").append(pub[7]).append(",\"lng\":").append(pub[8]).append('}');
		}
		return json.append('}').toString();
	}

	/** Great-circle distance in miles (haversine). */
	static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String queryValue(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	/** "LAT,LNG" as two numbers within the earth's bounds, or null. */
	private static double[] parsePoint(String text) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split(",");
		try {
			double lat = Double.parseDouble(parts[0]);
			double lng = Double.parseDouble(parts[1]);
			return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	public static void main(String[] args) throws IOException {
		int port = new PubFeedServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Pub feed stand-in on 127.0.0.1:" + port);
	}
}
