import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's content backend, which can't be reached here. It answers each POST of the
 * form fields keycode, deviceID and deviceType with the file KEYCODE.xml of its data folder, and a
 * keycode with no file with an answer that holds no api element. It prints each request on a line.
 *
 * Run: java stubs/backend/Backend.java [port, 0 for any free one] [data folder]
 */
public class Backend {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new TreeMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2) {
					form.put(URLDecoder.decode(nameValue[0], UTF_8), URLDecoder.decode(nameValue[1], UTF_8));
				}
			}
			String keycode = form.getOrDefault("keycode", "");
			File file = new File(data, keycode + ".xml");
			boolean known = keycode.matches("\\w+") && file.isFile();
			byte[] answer = known ? Files.readAllBytes(file.toPath()) : "<error>Unknown keycode</error>".getBytes(UTF_8);
			System.out.println(exchange.getRequestMethod() + " " + form + (known ? " -> " + file.getName() : " -> unknown keycode"));
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		System.out.println("Backend stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
	}
}
