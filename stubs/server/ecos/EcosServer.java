// Replacement of the Bank of Korea's ECOS open API, which can't be reached here: an HTTP server on 127.0.0.1 that the
// app reaches as its HTTP proxy. Each answer is computed from the request (service, language, codes, cycle, time range,
// row range) and ecos-data.tsv beside this file.
package ecos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EcosServer {
	static final String DATA = "stubs/server/ecos/ecos-data.tsv";
	static final String[] KEY_COLUMNS = {"CLASS_NAME", "KEYSTAT_NAME", "DATA_VALUE", "CYCLE", "UNIT_NAME"};
	static final String[] TABLE_COLUMNS = {"P_STAT_CODE", "STAT_CODE", "STAT_NAME", "SRCH_YN"};
	static final String[] ITEM_COLUMNS = {"STAT_CODE", "GRP_CODE", "ITEM_CODE", "ITEM_NAME", "CYCLE", "START_TIME", "END_TIME"};
	static final String[] SEARCH_COLUMNS = {"STAT_CODE", "ITEM_CODE1", "UNIT_NAME", "TIME", "DATA_VALUE"};

	final List<String[]> lines = new ArrayList<>();
	final HttpServer http;

	/** Starts on a free port of 127.0.0.1 and makes it this JVM's HTTP proxy. */
	public static EcosServer start() throws IOException {
		EcosServer server = new EcosServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	EcosServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#")) lines.add(line.split("\t"));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		List<String> path = new ArrayList<>();
		for (String segment : exchange.getRequestURI().getPath().split("/")) {
			if (!segment.isEmpty()) path.add(segment);
		}
		int status = 200;
		String body;
		try {
			if (path.equals(Arrays.asList("api", "KeyStatHistory"))) {
				body = history(exchange.getRequestURI().getQuery());
			} else if (path.size() >= 7 && path.get(0).equals("api") && path.get(3).equals("xml")) {
				// The authentication key in the third path segment is never read, so any key is
				// answered, unlike the ECOS open API, which checks the key and returns an error
				// message for one it does not know. A language segment other than "en" is answered
				// in Korean.
				body = answer(path.get(1), "en".equals(path.get(4)) ? 1 : 0, Integer.parseInt(path.get(5)),
						Integer.parseInt(path.get(6)), path.subList(7, path.size()));
			} else {
				body = null;
			}
		} catch (RuntimeException e) {
			status = 400;
			body = e.toString();
		}
		if (body == null) {
			status = 404;
			body = "no such service";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** lang: 0 for Korean, 1 for English; from and to: 1-based rows. */
	String answer(String service, int lang, int from, int to, List<String> args) {
		List<String[]> rows = new ArrayList<>();
		String[] columns;
		if (service.equals("KeyStatisticList")) {
			columns = KEY_COLUMNS;
			for (String[] key : select("key")) {
				String[] item = item(key[1], key[2]);
				List<String[]> points = points(key[1], key[2], "-", item[4]);
				String[] last = points.isEmpty() ? new String[] {"", ""} : points.get(points.size() - 1);
				rows.add(new String[] {key[3 + lang], key[5 + lang], last[1], last[0], unit(item, lang)});
			}
		} else if (service.equals("StatisticTableList")) {
			columns = TABLE_COLUMNS;
			for (String[] table : select("table")) {
				rows.add(new String[] {table[1], table[2], table[4 + lang], table[3]});
			}
		} else if (service.equals("StatisticItemList")) {
			columns = ITEM_COLUMNS;
			for (String[] item : select("item", args.get(0))) {
				rows.add(new String[] {item[1], item[2], item[3], item[7 + lang], item[4], item[5],
						item[6].equals("-") ? null : item[6]});
			}
		} else if (service.equals("StatisticSearch")) {
			columns = SEARCH_COLUMNS;
			String[] item = item(args.get(0), args.get(4));
			if (item[4].equals(args.get(1))) {
				long start = Long.parseLong(args.get(2));
				long end = Long.parseLong(args.get(3));
				for (String[] series : select("series", args.get(0), args.get(4))) {
					if (args.size() > 5 && !series[3].equals(args.get(5))) continue;
					for (String[] point : points(series, item[4])) {
						long time = Long.parseLong(point[0]);
						if (start <= time && time <= end) {
							rows.add(new String[] {args.get(0), args.get(4), unit(item, lang), point[0], point[1]});
						}
					}
				}
			}
		} else {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + service + ">\n");
		xml.append("<list_total_count>").append(rows.size()).append("</list_total_count>\n");
		for (String[] row : rows.subList(Math.min(from - 1, rows.size()), Math.min(to, rows.size()))) {
			xml.append("<row>\n");
			for (int i = 0; i < columns.length; i++) {
				if (row[i] == null) continue;
				if (row[i].isEmpty()) xml.append('<').append(columns[i]).append("/>\n");
				else xml.append('<').append(columns[i]).append('>').append(escape(row[i]))
						.append("</").append(columns[i]).append(">\n");
			}
			xml.append("</row>\n");
		}
		return xml.append("</").append(service).append(">\n").toString();
	}

	/** The history of one indicator, newest first, as [[{"TIME": ..., "DATA_VALUE": ...}, ...]]. */
	String history(String query) {
		String stat = null, itemCode = null;
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue[0].equals("stat")) stat = nameValue[1];
			else if (nameValue[0].equals("item")) itemCode = nameValue[1];
		}
		List<String[]> points = points(stat, itemCode, "-", item(stat, itemCode)[4]);
		StringBuilder json = new StringBuilder("[[");
		for (int i = points.size() - 1; i >= 0; i--) {
			json.append("{\"TIME\": \"").append(points.get(i)[0]).append("\", \"DATA_VALUE\": ")
					.append(points.get(i)[1]).append('}').append(i > 0 ? ", " : "");
		}
		return json.append("]]\n").toString();
	}

	/** The data lines of this kind whose leading fields equal the given ones. */
	List<String[]> select(String kind, String... fields) {
		List<String[]> selected = new ArrayList<>();
		for (String[] line : lines) {
			if (line[0].equals(kind) && Arrays.asList(line).subList(1, 1 + fields.length).equals(Arrays.asList(fields))) {
				selected.add(line);
			}
		}
		return selected;
	}

	String[] item(String stat, String itemCode) {
		return select("item", stat, "Group1", itemCode).get(0);
	}

	static String unit(String[] item, int lang) {
		return item[9 + lang].equals("-") ? "" : item[9 + lang];
	}

	List<String[]> points(String stat, String item1, String item2, String cycle) {
		List<String[]> series = select("series", stat, item1, item2);
		return series.isEmpty() ? new ArrayList<String[]>() : points(series.get(0), cycle);
	}

	/** The (period, value) pairs of a series line, oldest first. */
	static List<String[]> points(String[] series, String cycle) {
		List<String[]> points = new ArrayList<>();
		String period = series[4];
		for (String value : series.length > 5 ? series[5].split(" ") : new String[0]) {
			points.add(new String[] {period, value});
			period = next(period, cycle);
		}
		return points;
	}

	static String next(String period, String cycle) {
		switch (cycle) {
		case "YY":
			return String.valueOf(Integer.parseInt(period) + 1);
		case "QQ":
			int year = Integer.parseInt(period.substring(0, 4));
			int quarter = period.charAt(4) - '0';
			return quarter == 4 ? (year + 1) + "1" : year + "" + (quarter + 1);
		case "MM":
			DateTimeFormatter month = DateTimeFormatter.ofPattern("yyyyMM");
			return YearMonth.parse(period, month).plusMonths(1).format(month);
		case "DD":
			return LocalDate.parse(period, DateTimeFormatter.BASIC_ISO_DATE).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		default:
			throw new IllegalArgumentException("cycle " + cycle);
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
