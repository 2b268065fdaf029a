/*
 * Stand-in for the app's forum server, for the tests and the start: a small HTTP server answering JSON
 * {success, data, message}. Its answers are computed from its data file and its open sessions.
 * Run: java -cp target/test-classes stub.forum.ForumServer PORT [DATA-FILE]
 */
package stub.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler
{
	private static final String[] SWITCHES = {"signUpEnabled", "guestPeopleEnabled", "guestSearchEnabled", "messageEnabled", "conversationEnabled"};

	private final Properties data;
	/** Session token to the member's id, "" for a guest. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public ForumServer(int port, Properties data) throws IOException
	{
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static Properties load(String path) throws IOException
	{
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(path))
		{
			data.load(in);
		}
		return data;
	}

	public static void main(String[] args) throws IOException
	{
		new ForumServer(Integer.parseInt(args[0]), load(args.length > 1 ? args[1] : "stubs/forum-server/forum-data.properties"));
		System.out.println("Forum stand-in on http://localhost:" + args[0]);
	}

	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String token = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith("session="))
		{
			token = cookie.substring("session=".length());
		}
		if (token == null || !sessions.containsKey(token))
		{
			token = UUID.randomUUID().toString();
			sessions.put(token, "");
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
		}
		String memberId = sessions.get(token);
		Map<String, String> form = form(exchange);
		String answer;
		switch (exchange.getRequestURI().getPath())
		{
			case "/config":
				StringBuilder flags = new StringBuilder();
				for (String name : SWITCHES)
				{
					flags.append(flags.length() == 0 ? "" : ",").append(quote(name)).append(':').append(quote(data.getProperty("forum." + name, "0")));
				}
				answer = ok("{" + flags + "}");
				break;
			case "/signin":
				String id = memberId(form.get("username"), form.get("password"));
				if (id == null)
				{
					answer = refuse("Wrong user name or password.");
				}
				else
				{
					sessions.put(token, id);
					answer = ok("{\"session\":" + quote(token) + "}");
				}
				break;
			case "/user":
				answer = memberId.isEmpty() ? refuse("Not signed in.") : ok("{\"userId\":" + memberId + ",\"userName\":" + quote(data.getProperty("member." + memberId).split(":")[0]) + "}");
				break;
			case "/signout":
				sessions.remove(token);
				answer = memberId.isEmpty() ? refuse("Not signed in.") : ok("{}");
				break;
			case "/statistics":
				answer = memberId.isEmpty() && !"1".equals(data.getProperty("forum.guestStatisticsEnabled")) ? refuse("Sign in to see the statistics.") : ok(statistics());
				break;
			default:
				answer = refuse("Unknown request.");
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private String statistics()
	{
		long threads = 0, posts = 0, members = 0;
		Set<String> authors = new HashSet<String>();
		for (String key : data.stringPropertyNames())
		{
			if (key.startsWith("member."))
			{
				members++;
			}
			else if (key.startsWith("thread."))
			{
				threads++;
				String[] parts = data.getProperty(key).split("\\|");
				posts += parts.length - 1;
				for (int n = 1; n < parts.length; n++)
				{
					authors.add(parts[n].split(":")[0]);
				}
			}
		}
		long guests = 0;
		for (String member : sessions.values())
		{
			guests += member.isEmpty() ? 1 : 0;
		}
		return "{\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members + ",\"activeMembers\":" + authors.size()
				+ ",\"totalOnline\":" + sessions.size() + ",\"guestOnline\":" + guests + "}";
	}

	/** The member's id when the name and password match, else null. */
	private String memberId(String name, String password)
	{
		for (String key : data.stringPropertyNames())
		{
			if (key.startsWith("member.") && (name + ":" + password).equals(data.getProperty(key)))
			{
				return key.substring("member.".length());
			}
		}
		return null;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		return form;
	}

	private static String ok(String data)
	{
		return "{\"success\":true,\"data\":" + data + "}";
	}

	private static String refuse(String message)
	{
		return "{\"success\":false,\"message\":" + quote(message) + "}";
	}

	private static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
