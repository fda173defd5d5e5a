/*
 * Stand-in for the alarm server that the push library (com.jaldezo.ltfbapush) posts its
 * registrations to (LTFBAConfigure's alarm-set URL), which cannot be had. Written from the
 * library's requests only.
 *
 * A small HTTP server on 127.0.0.1 (a free port) that takes the library's alarm-set requests,
 * JSON posted to /pda_more_api.php, and keeps per phone (phone_imei) its FCM token and the
 * devices (devno -> alarmtype) it wants alarms from:
 *   act_type "5" register and "3" modify set the phone's token and device list,
 *   "1" resume sets its token and keeps its devices, "2" cancel drops the phone.
 * It answers HTTP 200 with {"result":"1"} when it kept the request, and HTTP 400 with
 * {"result":"0","msg":...} for a request without an FCM token or of another act_type, as the
 * library's callback reads them (body on success; code and body on failure).
 * Point the library at it with LTFBAPushService.getSingleton().setAlarmUrl(server.url()).
 */
package alarmserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlarmSetServer {

	/** What the server keeps for one phone. */
	public static class Registration {
		public final String token;
		public final Map<String, String> devices;

		Registration(String token, Map<String, String> devices) {
			this.token = token;
			this.devices = devices;
		}
	}

	private final HttpServer server;
	private final Map<String, Registration> phones = new HashMap<>();

	public AlarmSetServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/pda_more_api.php", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pda_more_api.php";
	}

	public void stop() {
		server.stop(0);
	}

	/** The phone's registration, or null. */
	public synchronized Registration registration(String phone) {
		return phones.get(phone);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		String error = keep(request);
		byte[] answer = (error == null ? "{\"result\":\"1\"}" : "{\"result\":\"0\",\"msg\":\"" + error + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(error == null ? 200 : 400, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Null when kept, else why not. */
	private synchronized String keep(JsonObject request) {
		String phone = text(request.get("phone_imei"));
		String act = text(request.get("act_type"));
		JsonObject tokens = request.has("app_token_list") ? request.getAsJsonObject("app_token_list") : null;
		if (tokens == null || !tokens.has("fcm")) {
			return "no fcm token";
		}
		String token = text(tokens.getAsJsonObject("fcm").get("app_token"));
		Registration kept = phones.get(phone);
		switch (String.valueOf(act)) {
			case "5":
			case "3":
				phones.put(phone, new Registration(token, devices(request)));
				return null;
			case "1":
				phones.put(phone, new Registration(token, kept != null ? kept.devices : new LinkedHashMap<>()));
				return null;
			case "2":
				phones.remove(phone);
				return null;
			default:
				return "unknown act_type " + act;
		}
	}

	private static Map<String, String> devices(JsonObject request) {
		Map<String, String> devices = new LinkedHashMap<>();
		if (request.has("dev_list") && request.get("dev_list").isJsonArray()) {
			for (JsonElement device : request.getAsJsonArray("dev_list")) {
				devices.put(text(device.getAsJsonObject().get("devno")), text(device.getAsJsonObject().get("alarmtype")));
			}
		}
		return devices;
	}

	private static String text(JsonElement element) {
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
