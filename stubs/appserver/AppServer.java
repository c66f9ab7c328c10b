// Stand-in for the app's server, which can't be had here: it takes the client id registrations
// that WtaPushService.onReceiveClientId posts, records them and answers their status.
// Run it on its own from the project folder: java stubs/appserver/AppServer.java
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
	private final HttpServer server;
	private final List<Map<String, String>> registrations = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	public AppServer(String address) throws IOException {
		URI uri = URI.create(address);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::register);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public List<Map<String, String>> getRegistrations() {
		return registrations;
	}

	private void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
					field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
		}
		String status = "0";
		if (!form.getOrDefault("clientid", "").isEmpty() && !form.getOrDefault("appid", "").isEmpty()) {
			registrations.add(form);
			status = "1";
			System.out.println("registered clientid=" + form.get("clientid") + " appid=" + form.get("appid")
					+ " from=" + form.get("from") + " themename=" + form.get("themename"));
		}
		byte[] answer = ("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** Listens where the app's string getuimsgipaddress points. */
	public static void main(String[] args) throws IOException {
		String strings = Files.readString(Paths.get("src/main/res/values/strings.xml"));
		Matcher matcher = Pattern.compile("name=\"getuimsgipaddress\">([^<]+)<").matcher(strings);
		matcher.find();
		new AppServer(matcher.group(1)).start();
		System.out.println("app server stand-in listening at " + matcher.group(1));
	}
}
