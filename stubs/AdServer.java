/*
 * A stand-in for the ad server that com.smaato.SOMA.SOMABanner asks for ads. It is not the real
 * service: it holds one ad (a text, an image link and a target) and answers on this machine.
 *
 *   GET /oapi/reqAd.jsp  the XML that SOMABanner.doParsing reads: an IMG ad when the request's
 *                        format parameter is IMG, a TXT ad otherwise, with a beacon back to here
 *   GET /oapi/dl.jsp     200 (download tracking ping)
 *   GET /oapi/beacon.jsp 200 (the ad's beacon)
 *
 * SOMABanner keeps its URLs (http://ads.example/...); point the JVM at this server with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Start by hand: java stubs/AdServer.java PORT
 * (0 takes a free port). Tests call AdServer.start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AdServer {

	/** The one ad this server holds. */
	public static final String AD_TEXT = "Scan faster with the stand-in ad";
	public static final String AD_IMAGE = "http://img.example/banner-320x50.png";
	public static final String AD_TARGET = "http://shop.example/offer";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oapi/reqAd.jsp", AdServer::requestAd);
		HttpHandler ok = exchange -> reply(exchange, "text/plain", "");
		server.createContext("/oapi/dl.jsp", ok);
		server.createContext("/oapi/beacon.jsp", ok);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Ad server stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static void requestAd(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String host = exchange.getRequestHeaders().getFirst("Host");
		String beacon = "http://" + host + "/oapi/beacon.jsp?pub=" + q.getOrDefault("pub", "0")
				+ "&adspace=" + q.getOrDefault("adspace", "0") + "&ownid=" + q.getOrDefault("ownid", "0");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads>\n<response>\n");
		xml.append("<status>ok</status>\n");
		if ("IMG".equalsIgnoreCase(q.get("format"))) {
			xml.append("<ad type=\"IMG\"><link>").append(AD_IMAGE).append("</link></ad>\n");
		} else {
			xml.append("<ad type=\"TXT\"><adtext>").append(AD_TEXT).append("</adtext></ad>\n");
		}
		xml.append("<action target=\"").append(AD_TARGET).append("\"/>\n");
		xml.append("<beacons><beacon>").append(beacon.replace("&", "&amp;")).append("</beacon></beacons>\n");
		xml.append("</response>\n</ads>\n");
		reply(exchange, "text/xml; charset=UTF-8", xml.toString());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
