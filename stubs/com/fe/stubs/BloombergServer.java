package com.fe.stubs;

import com.fe.Config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bloomberg market-data server (not that service, nor its protocol): answers the
 * historical requests of com.fe.connectbl.ConnectBloomberg on this machine, at the port and path of
 * the bloomberg_url setting, from the data file stubs/bloomberg-data.csv, whose values are dated in
 * days before today. A request names securities and fields (comma separated) and the dates start
 * and end (yyyyMMdd, both included); the answer is a line security,field,yyyyMMdd,value for each
 * value held, or status 400 with the reason.
 */
public class BloombergServer {

	public static HttpServer start() throws IOException {
		URL url = new URL(Config.getValue("bloomberg_url"));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				int status = 200;
				String answer;
				try {
					answer = answer(exchange.getRequestURI().getRawQuery());
				} catch (Exception x) {
					status = 400;
					answer = x.toString();
				}
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static String answer(String query) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		List<String> securities = Arrays.asList(params.get("securities").split(","));
		List<String> fields = Arrays.asList(params.get("fields").split(","));
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		formatter.setLenient(false);
		String start = formatter.format(formatter.parse(params.get("start")));
		String end = formatter.format(formatter.parse(params.get("end")));
		StringBuilder answer = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get("stubs/bloomberg-data.csv"))) {
			String[] row = line.split(",");
			if (line.startsWith("#") || !securities.contains(row[0]) || !fields.contains(row[1]))
				continue;
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -Integer.parseInt(row[2]));
			String date = formatter.format(day.getTime());
			if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0)
				answer.append(row[0]).append(',').append(row[1]).append(',').append(date).append(',').append(row[3]).append('\n');
		}
		return answer.toString();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Bloomberg stand-in at " + Config.getValue("bloomberg_url"));
	}
}
