/*
 * Stand-in for the game's server. Not the real service: a plain JDK HTTP server on 127.0.0.1
 * that the tests and the device harness start, and that the app reaches through the
 * "ouji.domain" system property (WebUrlDef). It serves:
 *   /mkt/cgi-bin/appli/user_id_create.cgi   a new user id as JSON
 *   /mkt/cgi-bin/token/token_recerver.cgi   push-token registration, answers "OK"
 *   /mkt/cgi-bin/appli/temp_user_check.cgi  the app version check ("latestVer=<n>fuv=<f>")
 *   /src/img/mkt_lead/banalist.txt          the banner list (generated, CRLF)
 *   /src/img/mkt_lead/<image>               banner images from content/banner/
 *   /mkt/cgi-bin/appli/send_mail.cgi        the mail after each chapter, recorded in mails; answers "OK"
 *   /mkt/cgi-bin/appli/buy_check.cgi        "1" when owned holds the user's (sc_id) story (im), else "0"
 *   /mkt/php/comfirm_ggl_receipt_for_billing3.php  a purchase receipt: records the user's (did) story
 *                                           (im) in owned, answers "1"
 *   /src/mkt_story/<folder>/<id>.dat        a scenario pack, encoded from content/story/<folder>/<id>.txt
 *                                           by ScenarioPack; empty when there is no such scenario
 *   /src/mkt_story/<folder>/<file>          download files from content/story/ (list.txt included)
 *   /site/<file>                            the page the TOP banner links to, from content/site/
 *   /mkt/contact/<file>                     the Contact Us page (WebActivity), from content/contact/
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
	/** banalist.txt: the rows after the version line (CRLF each); null gives the default rows of banalist(). */
	public volatile String banalistRows = null;
	/** When true every request fails with HTTP 500. */
	public volatile boolean down = false;
	/**
	 * A scenario id that every scenario pack names in its app_name tag (null: none), as from a
	 * server whose chapters the game's master data does not know.
	 */
	public volatile String appName = null;
	/** Milliseconds that every reply waits, e.g. to see a download's progress bar. */
	public volatile int delay = 0;
	/**
	 * Paths starting with this are missing (null: none): they answer 404, and a scenario pack
	 * (.dat) answers empty, as for a scenario that the server does not have. A script sets it with
	 * "server missingPrefix /src/mkt_story/prologue/p0002.dat" and ends it with a value that no
	 * path starts with, e.g. "server missingPrefix none".
	 */
	public volatile String missingPrefix = null;

	/** Every request URI as sent (path and query), in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** token_recerver.cgi registrations: did -> dtid. */
	public final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();
	/** send_mail.cgi calls: their decoded query parameters (sid, adr, fname, lname, did, mf). */
	public final List<Map<String, String>> mails = new CopyOnWriteArrayList<Map<String, String>>();
	/** Stories bought, as "<user id>/<im>" (im = character + 0/10/1000/100 by genre). */
	public final Set<String> owned = ConcurrentHashMap.newKeySet();

	private static GameServer shared;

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
		s.mount("/mkt/cgi-bin/appli/send_mail.cgi", s::sendMail);
		s.mount("/mkt/cgi-bin/appli/buy_check.cgi", s::buyCheck);
		s.mount("/mkt/php/comfirm_ggl_receipt_for_billing3.php", s::confirmReceipt);
		s.mount("/src/mkt_story/", s.story());
		s.mount("/site/", s.files("site"));
		s.mount("/mkt/contact/", s.files("contact"));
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
		shared.banalistRows = null;
		shared.down = false;
		shared.delay = 0;
		shared.appName = null;
		shared.missingPrefix = null;
		shared.requests.clear();
		shared.pushTokens.clear();
		shared.mails.clear();
		shared.owned.clear();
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
		return banalistVersion + "\r\n" + (banalistRows != null ? banalistRows : ""
			+ "srv_banner_updating.png,UPDATING,JUMP_ZOKUHEN,,\r\n"
			+ "srv_banner_top.png,TOP," + url() + "/site/index.html,,\r\n"
			+ "srv_banner_ending.png,ENDING,JUMP_HONPEN,,\r\n"
			+ "srv_banner_end.png,END,JUMP_HOME,,\r\n"
			+ "srv_banner_saveend.png,SAVEEND,JUMP_HOME,,\r\n");
	}

	/** ?sid=<scenario id>&adr=<mail>&fname=<first name>&lname=<last name>&did=<user id>&mf=<0/1> */
	private byte[] sendMail(HttpExchange ex)
	{
		mails.add(query(ex));
		return text("OK");
	}

	/** ?contents_id=ouji_en&sc_id=<user id>&tid=1&im=<story>: exactly "1" when owned. */
	private byte[] buyCheck(HttpExchange ex)
	{
		Map<String, String> q = query(ex);
		return text(owned.contains(q.get("sc_id") + "/" + q.get("im")) ? "1" : "0");
	}

	/** ?did=<user id>&mkt_uid=<user id>&im=<story>&order_id=<order>&jElement=<purchase JSON> */
	private byte[] confirmReceipt(HttpExchange ex)
	{
		Map<String, String> q = query(ex);
		owned.add(q.get("did") + "/" + q.get("im"));
		return text("1");
	}

	/** content/story/: <folder>/<id>.dat is ScenarioPack's encoding of <folder>/<id>.txt, else files. */
	private Reply story()
	{
		Reply files = files("story");
		return ex -> {
			String path = ex.getRequestURI().getPath();
			if (!path.endsWith(".dat")) {
				return files.body(ex);
			}
			String rest = path.substring(ex.getHttpContext().getPath().length());
			Path source = content.resolve("story").resolve(rest.substring(0, rest.length() - 4) + ".txt");
			return Files.isRegularFile(source) ? ScenarioPack.encode(source, appName) : new byte[0];
		};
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
				pause(delay);
				if (down) {
					send(ex, 500, null);
				} else if (missingPrefix != null && p.startsWith(missingPrefix)) {
					send(ex, p.endsWith(".dat") ? 200 : 404, null);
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

	private static void pause(int millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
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
