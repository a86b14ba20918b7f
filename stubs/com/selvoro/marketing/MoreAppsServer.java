// Stand-in for the maker's quit ad server (…/android/ad/quit/more_apps.pl), which can't be had
// here. A POST of the user's parameters is answered with the more-apps link for the posting app.
// Run: java -cp target/classes com.selvoro.marketing.MoreAppsServer <port>
package com.selvoro.marketing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MoreAppsServer {
	
	public static final String PATH = "/android/ad/quit/more_apps.pl";
	
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, exchange -> {
			String pk = null;
			
			if("POST".equals(exchange.getRequestMethod())) {
				for(String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
					if(field.startsWith("pk=")) {
						pk = URLDecoder.decode(field.substring(3), "UTF-8");
					}
				}
			}
			
			if(pk == null) {
				exchange.sendResponseHeaders(400, -1);
			} else {
				byte[] answer = ("market://search?q=" + URLEncoder.encode(pk, "UTF-8")).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			}
			
			exchange.close();
		});
		server.start();
		
		return server;
	}
	
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("More-apps server on 127.0.0.1:" + args[0] + PATH);
	}
}
