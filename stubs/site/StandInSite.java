/*
 * Stand-in for the railway query site http://dynamic.12306.cn, which is gone. A small HTTP server
 * on the JDK's com.sun.net.httpserver that answers the site's paths as the app calls them, working
 * out each answer from the request and its own small timetable. The app reaches it through the
 * JVM's proxy settings: http.proxyHost and http.proxyPort pointed at this server.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torlavik.api.TeleCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInSite {
	static final String[] SEATS = {"商务座", "特等座", "一等座", "二等座", "高级软卧", "软卧", "硬卧", "软座", "硬座"};

	/** A train: fare per km of each seat class (0 where it lacks the class), seats left, stops. */
	record Train(String no, String type, double[] perKm, int[] left, String[][] stops) {
	}

	/** Stops: name, arrival, departure, km. */
	static final Train[] TRAINS = {
		new Train("G1", "高速", new double[] {1.33, 0, 0.71, 0.42, 0, 0, 0, 0, 0},
				new int[] {5, 0, 32, 210, 0, 0, 0, 0, 0}, new String[][] {
					{"北京南", "----", "09:00", "0"}, {"济南西", "10:23", "10:25", "406"},
					{"南京南", "12:01", "12:03", "1023"}, {"上海虹桥", "13:48", "----", "1318"}}),
		new Train("D321", "动车", new double[] {0, 0, 0.37, 0.31, 0, 0, 0, 0, 0},
				new int[] {0, 0, 12, 96, 0, 0, 0, 0, 0}, new String[][] {
					{"北京南", "----", "21:25", "0"}, {"南京", "05:40", "05:44", "1150"},
					{"上海", "07:53", "----", "1454"}}),
		new Train("T109", "特快", new double[] {0, 0, 0, 0, 0, 0.34, 0.22, 0, 0.12},
				new int[] {0, 0, 0, 0, 0, 4, 38, 0, 120}, new String[][] {
					{"北京", "----", "19:33", "0"}, {"天津", "20:55", "21:01", "137"},
					{"济南", "00:49", "00:57", "497"}, {"南京", "07:05", "07:13", "1157"},
					{"上海", "10:33", "----", "1463"}}),
	};

	/** Segments a to g of each digit, as bits, and where each segment lies in a 20x30 cell. */
	private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
	private static final int[][] SEGMENTS = {{3, 2, 12, 3}, {14, 4, 3, 11}, {14, 16, 3, 11}, {3, 26, 12, 3},
			{1, 16, 3, 11}, {1, 4, 3, 11}, {3, 14, 12, 3}};

	private final HttpServer server;
	private final Map<String, Integer> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private volatile int issued;

	/** Starts on a free loopback port. */
	public StandInSite() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The code in the last image that this server sent. */
	public int issuedCode() {
		return issued;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String session = session(exchange);
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)));
		}
		byte[] body = null;
		String type = "text/html; charset=UTF-8";
		switch (path) {
		case "/TrainQuery/ticketPriceByStation.jsp":
			body = text("<html><body>票价查询</body></html>");
			break;
		case "/TrainQuery/passCodeAction.do":
			issued = 1000 + random.nextInt(9000);
			codes.put(session, issued);
			body = image(issued);
			type = "image/png";
			break;
		case "/TrainQuery/iframeTicketPriceByStation.jsp":
			Integer code = codes.put(session, -1);
			body = text(code != null && code.toString().equals(params.get("randCode"))
					? prices(params.get("startStation_ticketPrice1"), params.get("arriveStation_ticketPrice1"))
					: "<html><body>验证码错误</body></html>");
			break;
		case "/TrainQuery/trainStops.jsp":
			body = stops(params.get("trainNo"));
			break;
		case "/otsquery/query/queryRemanentTicketAction.do":
			if ("init".equals(params.get("method"))) {
				body = text("<html><body>余票查询</body></html>");
			} else if ("queryLeftTicket".equals(params.get("method"))) {
				body = left(params.get("orderRequest.train_date"), params.get("orderRequest.from_station_telecode"),
						params.get("orderRequest.to_station_telecode"));
				type = "text/plain; charset=UTF-8";
			}
			break;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

	/** The client's session id from its cookie; a client without a known one gets a new cookie. */
	private String session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";\\s*")) {
				String id = part.startsWith("JSESSIONID=") ? part.substring(11) : null;
				if (id != null && codes.containsKey(id))
					return id;
			}
		}
		String id = UUID.randomUUID().toString();
		codes.put(id, -1);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return id;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] image(int code) throws IOException {
		String digits = Integer.toString(code);
		BufferedImage image = new BufferedImage(20 * digits.length(), 30, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < digits.length(); i++) {
			int lit = DIGITS[digits.charAt(i) - '0'];
			for (int s = 0; s < SEGMENTS.length; s++) {
				for (int x = 0; (lit >> s & 1) == 1 && x < SEGMENTS[s][2]; x++) {
					for (int y = 0; y < SEGMENTS[s][3]; y++)
						image.setRGB(20 * i + SEGMENTS[s][0] + x, SEGMENTS[s][1] + y, 0xFFFFFF);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static int stopIndex(Train train, String name) {
		for (int i = 0; i < train.stops.length; i++) {
			if (train.stops[i][0].equals(name) || TeleCode.GetTeleCode(train.stops[i][0]).equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * Minutes from the train's first departure to stop i's arrival (column 1) or departure (column
	 * 2); a time earlier than the one before it is on the next day.
	 */
	private static int at(Train train, int i, int column) {
		int total = 0;
		int last = clock(train.stops[0][2]);
		for (int k = 0; k <= i; k++) {
			for (int c = 1; c <= (k == i ? column : 2); c++) {
				if (train.stops[k][c].equals("----"))
					continue;
				total += (clock(train.stops[k][c]) - last + 1440) % 1440;
				last = clock(train.stops[k][c]);
			}
		}
		return total;
	}

	private static int clock(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	private static String duration(int minutes) {
		return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** The fare of each seat class over km, or -- where the train lacks it. */
	private static String fares(Train train, int km) {
		StringBuilder s = new StringBuilder();
		for (double perKm : train.perKm)
			s.append(',').append(perKm == 0 ? "--" : String.format(Locale.ROOT, "%.1f", perKm * km));
		return s.substring(1);
	}

	private static String station(String name) {
		return name + "^" + TeleCode.GetTeleCode(name);
	}

	private static String prices(String from, String to) {
		StringBuilder page = new StringBuilder("<html><body><script>\n");
		int no = 0;
		for (Train train : TRAINS) {
			int i = stopIndex(train, from), j = stopIndex(train, to);
			if (i < 0 || j <= i)
				continue;
			String[] last = train.stops[train.stops.length - 1];
			page.append("parent.mygrid.addRow(").append(++no).append(",\"").append(no).append(',')
					.append(train.no).append("^trainStops.jsp?trainNo=").append(train.no).append(',')
					.append(station(train.stops[i][0])).append(',').append(station(train.stops[j][0])).append(',')
					.append(fares(train, km(train, j) - km(train, i))).append(',')
					.append(train.stops[i][2]).append(',').append(train.stops[j][1]).append(',')
					.append(duration(at(train, j, 1) - at(train, i, 2))).append(',')
					.append(station(train.stops[0][0])).append(',').append(station(last[0])).append(',')
					.append(train.type).append(",有\");\n");
		}
		return page.append("</script><!-- end --></body></html>").toString();
	}

	private static int km(Train train, int i) {
		return Integer.parseInt(train.stops[i][3]);
	}

	private static byte[] stops(String trainNo) {
		for (Train train : TRAINS) {
			if (!train.no.equals(trainNo))
				continue;
			StringBuilder page = new StringBuilder("<html><body><script>\n");
			for (int i = 0; i < train.stops.length; i++) {
				page.append("mygrid.addRow(").append(i + 1).append(",\"").append(i + 1).append(',')
						.append(station(train.stops[i][0])).append(',').append(train.no).append(',')
						.append(train.stops[i][1]).append(',').append(train.stops[i][2]).append(',')
						.append(duration(at(train, i, 1))).append(',').append(fares(train, km(train, i)))
						.append("\");\n");
			}
			return text(page.append("</script></body></html>").toString());
		}
		return null;
	}

	/** One line a train from one code to the other: number, stations, times and seats left by class. */
	private static byte[] left(String date, String from, String to) {
		StringBuilder text = new StringBuilder();
		for (Train train : TRAINS) {
			int i = stopIndex(train, from), j = stopIndex(train, to);
			if (i < 0 || j <= i)
				continue;
			text.append(date).append(',').append(train.no).append(',').append(train.stops[i][0]).append(',')
					.append(train.stops[i][2]).append(',').append(train.stops[j][0]).append(',')
					.append(train.stops[j][1]);
			for (int k = 0; k < SEATS.length; k++) {
				if (train.perKm[k] != 0)
					text.append(',').append(SEATS[k]).append(':').append(train.left[k]);
			}
			text.append('\n');
		}
		return text(text.toString());
	}
}
