/*
 * Stand-in for the game's server. Not the real service: a plain JDK HTTP server on 127.0.0.1
 * that the tests and the device harness start, and that the app reaches through the
 * "ouji.domain" system property (WebUrlDef). It serves:
 *   /mkt/cgi-bin/appli/user_id_create.cgi   a new user id as JSON
 *   /mkt/cgi-bin/token/token_recerver.cgi   push-token registration, answers "OK"
 *   /mkt/cgi-bin/appli/temp_user_check.cgi  the app version check ("latestVer=<n>fuv=<f>")
 *   /src/img/mkt_lead/banalist.txt          the banner list (generated, CRLF)
 *   /src/img/mkt_lead/<image>               banner images from content/banner/
 *   /src/mkt_story/<folder>/<file>          download files from content/story/ (list.txt included)
 *   /site/<file>                            the page the TOP banner links to, from content/site/
 * Content files live under stubs/server/content/ (relative to the working directory, which is
 * the project root under Maven), or under the directory named by the "ouji.stub.content"
 * system property.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer
{
	/** temp_user_check.cgi: the latest versionCode (the app's own is 1, so 1 means "up to date"). */
	public volatile int latestVer = 1;
	/** temp_user_check.cgi: a value above 0 forces an update. */
	public volatile float fuv = 0;
	/** banalist.txt: first line. The app replaces its list only when this is higher than its own. */
	public volatile int banalistVersion = 2;
	/** When true every request fails with HTTP 500. */
	public volatile boolean down = false;

	/** Every request URI as sent (path and query), in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** token_recerver.cgi registrations: did -> dtid. */
	public final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();

	private static GameServer shared;

	private final Set<String> missingPrefixes = ConcurrentHashMap.newKeySet();
	private final AtomicInteger userIds = new AtomicInteger();
	private final Path content = Paths.get(System.getProperty("ouji.stub.content", "stubs/server/content"));
	private HttpServer http;

	/** Produces a reply body, or null for "404 not found". */
	private interface Reply
	{
		byte[] body(HttpExchange ex) throws IOException;
	}

	/**
	 * Starts a server on 127.0.0.1 (port 0 = any free port) and points the app at it by setting
	 * the "ouji.domain" system property to url().
	 */
	public static GameServer start(int port)
	{
		GameServer s = new GameServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.mount("/", ex -> null);
		s.mount("/mkt/cgi-bin/appli/user_id_create.cgi", s::createUserId);
		s.mount("/mkt/cgi-bin/token/token_recerver.cgi", s::registerToken);
		s.mount("/mkt/cgi-bin/appli/temp_user_check.cgi", ex -> text("latestVer=" + s.latestVer + "fuv=" + s.fuv));
		s.mount("/src/img/mkt_lead/banalist.txt", ex -> text(s.banalist()));
		s.mount("/src/img/mkt_lead/", s.files("banner"));
		s.mount("/src/mkt_story/", s.files("story"));
		s.mount("/site/", s.files("site"));
		s.http.start();
		System.setProperty("ouji.domain", s.url());
		return s;
	}

	/**
	 * The server of this JVM, with its settings back at their defaults: the app keeps the domain
	 * that it read first, so the tests and the start command share one server.
	 */
	public static synchronized GameServer shared()
	{
		if (shared == null) {
			shared = start(0);
		}
		shared.latestVer = 1;
		shared.fuv = 0;
		shared.banalistVersion = 2;
		shared.down = false;
		shared.requests.clear();
		shared.pushTokens.clear();
		shared.missingPrefixes.clear();
		return shared;
	}

	/** "http://127.0.0.1:<port>", without a trailing slash. */
	public String url()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop()
	{
		http.stop(0);
	}

	/** Makes every path starting with pathPrefix (e.g. "/src/mkt_story/sound/") answer 404. */
	public void missing(String pathPrefix)
	{
		missingPrefixes.add(pathPrefix);
	}

	// ---- endpoints ----

	/** {"data00":{"dlap_uid":"u000001"}}, a new id on every call. */
	private byte[] createUserId(HttpExchange ex)
	{
		String id = String.format("u%06d", userIds.incrementAndGet());
		return text("{\"data00\":{\"dlap_uid\":\"" + id + "\"}}");
	}

	/** ?did=<user id>&dtid=<push token>&act=regist */
	private byte[] registerToken(HttpExchange ex)
	{
		Map<String, String> q = query(ex);
		pushTokens.put(String.valueOf(q.get("did")), String.valueOf(q.get("dtid")));
		return text("OK");
	}

	/** Version line, then one row per banner type: imgName,TYPE,url,scenarioId,charaId (CRLF). */
	private String banalist()
	{
		return banalistVersion + "\r\n"
			+ "srv_banner_updating.png,UPDATING,JUMP_ZOKUHEN,,\r\n"
			+ "srv_banner_top.png,TOP," + url() + "/site/index.html,,\r\n"
			+ "srv_banner_ending.png,ENDING,JUMP_HONPEN,,\r\n"
			+ "srv_banner_end.png,END,JUMP_HOME,,\r\n"
			+ "srv_banner_saveend.png,SAVEEND,JUMP_HOME,,\r\n";
	}

	/** Files under content/<dir>/, by the part of the path after the context's prefix. */
	private Reply files(String dir)
	{
		return ex -> {
			String rest = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length());
			Path f = content.resolve(dir).resolve(rest);
			return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
		};
	}

	// ---- plumbing ----

	/** Adds an endpoint (the longest matching prefix wins): logs, then applies down/missing. */
	private void mount(String path, Reply reply)
	{
		http.createContext(path, ex -> {
			try {
				String p = ex.getRequestURI().getPath();
				requests.add(ex.getRequestURI().toString());
				if (down) {
					send(ex, 500, null);
				} else if (missingPrefixes.stream().anyMatch(p::startsWith)) {
					send(ex, 404, null);
				} else {
					byte[] body = reply.body(ex);
					if (body == null) {
						send(ex, 404, null);
					} else {
						String type = URLConnection.guessContentTypeFromName(p);
						ex.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain; charset=UTF-8");
						send(ex, 200, body);
					}
				}
			} finally {
				ex.close();
			}
		});
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException
	{
		// -1 = no body; 0 would mean chunked.
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private static byte[] text(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Query parameters; the app sends most values unencoded, decoding leaves those as they are. */
	private static Map<String, String> query(HttpExchange ex)
	{
		Map<String, String> m = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	/** Manual runs: java stub.GameServer [port] (default 8080); runs until killed. */
	public static void main(String[] args)
	{
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in game server at " + s.url() + ", content " + s.content.toAbsolutePath());
	}
}
