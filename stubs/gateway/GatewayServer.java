// Stand-in for the app's content server ("gateway"), which can't be had here. It answers the
// gateway's requests from stubs/gateway/data.json and serves the files under stubs/gateway/files.
// Alone, from the project's root: java -cp <android-all jar, for org.json> stubs/gateway/GatewayServer.java [port]
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class GatewayServer {
	static final File DIR = new File("stubs/gateway");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", GatewayServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/Gateway/GatewayServlet")) {
				String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
				String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), "UTF-8");
				body = answer(new JSONObject(text.replace("{host}", host)), exchange.getRequestURI().getRawQuery())
						.getBytes("UTF-8");
			} else {
				body = Files.readAllBytes(new File(DIR, "files" + path).toPath());
			}
		} catch (IOException e) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String answer(JSONObject data, String query) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) params.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String id = String.valueOf(params.get("RId"));
		switch (id) {
		case "GETALLDATA":
			return data.getJSONObject("AllData").toString();
		case "GETLISTITEMS":
			return select(data.getJSONArray("Songs"), "ProgramId", params.get("m::p3")).toString();
		case "GETTRACKWITHGRID":
			return select(data.getJSONArray("Songs"), "Grid", params.get("m::p3")).toString();
		case "CRBT1":
			return select(data.getJSONArray("Crbt"), "TrackId", params.get("m::p3")).toString();
		case "GETNOTIFICATION":
			return data.getJSONArray("Notifications").toString();
		default:
			return "[]";
		}
	}

	static JSONArray select(JSONArray records, String name, String value) throws Exception {
		JSONArray result = new JSONArray();
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).optString(name).equals(value)) result.put(records.getJSONObject(i));
		}
		return result;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Gateway stand-in on http://127.0.0.1:" + port + "/");
	}
}
