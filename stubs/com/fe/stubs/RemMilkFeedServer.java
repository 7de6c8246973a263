package com.fe.stubs;

import com.fe.Config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the outside task feed that RemMilkTasksMgmt.getTasks reads (not that service):
 * serves the Atom file stubs/remmilk-feed.xml on this machine, at the port and path of the
 * rtm_feed_url setting.
 */
public class RemMilkFeedServer {

	public static HttpServer start() throws IOException {
		URL url = new URL(Config.getValue("rtm_feed_url"));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] feed = Files.readAllBytes(Paths.get("stubs/remmilk-feed.xml"));
				exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, feed.length);
				exchange.getResponseBody().write(feed);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("task feed stand-in at " + Config.getValue("rtm_feed_url"));
	}
}
