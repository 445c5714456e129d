/* Stand-in for the ABAP system: its job class service on localhost. GET ?className=X answers the class's
 * default run parameters, the file X.json in the classes folder; POST ?className=X with a JSON object runs X:
 * prints it and keeps it in runs. Start: java stubs.AbapSystem <port> <classes folder> */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

public class AbapSystem {
	/** The runs, each "<class> <parameters as received>". */
	public static final BlockingQueue<String> runs = new LinkedBlockingQueue<>();

	public static HttpServer start(int port, Path classes) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sap/bc/http/sap/ZSRV_ADT_PLUGIN_EXEC_JOBCLASS", exchange -> {
			String className = exchange.getRequestURI().getQuery().replaceFirst("^className=", "");
			int status = 200;
			String answer;
			try {
				if (exchange.getRequestMethod().equals("GET")) {
					answer = Files.readString(classes.resolve(className + ".json"));
				} else {
					String parameters = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
					new JSONObject(parameters);
					runs.add(className + " " + parameters);
					answer = "Job class " + className + " ran with " + parameters;
					System.out.println(answer);
				}
			} catch (NoSuchFileException e) {
				status = 404;
				answer = "Job class " + className + " does not exist";
			} catch (JSONException e) {
				status = 400;
				answer = "Parameters of " + className + " are no JSON object: " + e.getMessage();
			}
			byte[] bytes = answer.getBytes(UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
	}
}
