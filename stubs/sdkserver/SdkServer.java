// Stand-in for the SDK server, which can't be had here; not in the plugin jar.
// It listens on 127.0.0.1 and answers every address that the plugin's client uses, from the
// request: order numbers, payment notices, statistics points, the version check, signs and sessions.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SdkServer {

	private final HttpServer server;

	/** Each request's address (its last part) and parameters, in order. */
	private final List<Object[]> requests = new ArrayList<Object[]>();

	private int orders;

	private JSONObject update;

	private int updateVersionCode;

	public SdkServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				String name = path.substring(path.lastIndexOf('/') + 1);
				int status = 200;
				String answer;
				try {
					answer = answer(name, parse(read(exchange.getRequestBody())));
				} catch (IllegalArgumentException e) {
					status = 400;
					answer = e.getMessage();
				} catch (Exception e) {
					status = 500;
					answer = String.valueOf(e);
				}
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	/** The address to set as Config.hostUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The version check offers this update to apps whose version code is lower. */
	public synchronized void offerUpdate(int versionCode, String url, String updateLog, int type) throws Exception {
		updateVersionCode = versionCode;
		update = new JSONObject().put("svalid", 1).put("url", URLEncoder.encode(url, "UTF-8"))
				.put("update_log", URLEncoder.encode(updateLog, "UTF-8")).put("type", type);
	}

	/** The parameters of each request to the address name, in order. */
	public synchronized List<Map<String, String>> requests(String name) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Object[] request : requests) {
			if (request[0].equals(name)) {
				@SuppressWarnings("unchecked")
				Map<String, String> params = (Map<String, String>) request[1];
				found.add(params);
			}
		}
		return found;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String answer(String name, Map<String, String> params) throws Exception {
		requests.add(new Object[] { name, params });
		if (name.equals("getOrderId")) {
			require(params, "orderNo");
			return new JSONObject().put("orderId", "OS" + (++orders)).toString();
		} else if (name.equals("checkVersion")) {
			String code = params.get("version_int");
			boolean older = code == null || code.isEmpty() || Integer.parseInt(code) < updateVersionCode;
			return update != null && older ? update.toString() : new JSONObject().put("svalid", 0).toString();
		} else if (name.equals("orderSign")) {
			return new JSONObject().put("orderSign", sign(params)).toString();
		} else if (name.equals("paramsSign")) {
			return new JSONObject().put("loginParams", form(params) + "&sign=" + sign(params)).toString();
		} else if (name.equals("sessionVerification")) {
			require(params, "uid");
			require(params, "token");
			return new JSONObject().put("uid", params.get("uid")).put("session", sign(params)).toString();
		}
		// notifyPayment, dataStatistics, orderInfo and any other notice: recorded and acknowledged
		return new JSONObject().put("status", "ok").put("received", name).toString();
	}

	private static void require(Map<String, String> params, String key) {
		if (params.get(key) == null || params.get(key).isEmpty()) {
			throw new IllegalArgumentException(key + " missing");
		}
	}

	private static String form(Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return form.toString();
	}

	/** SHA-1 of the parameters in key order. */
	private static String sign(Map<String, String> params) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(form(params).getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static Map<String, String> parse(String form) throws Exception {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : form.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
