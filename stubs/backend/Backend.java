package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's backend server, not the real one: one HTTPS server on 127.0.0.1:443
 * that answers every host the app names, routes on the path /KJV/mobile_<Name>.php to the call
 * of that name, and replies in the app's format (rows ended by char 11, fields split by char 9;
 * row 0 = status, time, row count, subscribed). Tests and the start command run it in-process.
 */
public final class Backend
{
	/** One server call: reads the request's fields and adds rows to the reply, or throws Failure. */
	public interface Call { void serve(Request in, Reply out) throws Exception; }

	private static final Map<String, Call> CALLS = new HashMap<String, Call>();
	static
	{
		// Accounts.java
		CALLS.put("Login", Accounts::login);
		CALLS.put("AccountCreate", Accounts::create);
		CALLS.put("AccountDetails", Accounts::details);
		CALLS.put("AccountUpdate", Accounts::update);
		CALLS.put("ForgotPasswordToken", Accounts::forgotPasswordToken);
		CALLS.put("ForgotPassword", Accounts::forgotPassword);
		CALLS.put("Subscribed", Accounts::subscribed);
		// Captcha.java
		CALLS.put("GetCaptcha", Captcha::get);
		CALLS.put("CaptchaImage", Captcha::image);
		// People.java
		CALLS.put("UserFind", People::find);
		CALLS.put("Friends", People::friends);
		CALLS.put("UserFlag", People::flag);
		CALLS.put("FriendRequest", People::friendRequest);
		CALLS.put("FriendRequestResponse", People::friendRequestResponse);
		CALLS.put("ReportAbuse", People::reportAbuse);
		CALLS.put("GroupsActive", People::groupsActive);
		// Messages.java
		CALLS.put("Messages", Messages::inbox);
		CALLS.put("MessageCount", Messages::count);
		CALLS.put("MessageThread", Messages::thread);
		CALLS.put("MessageDetail", Messages::detail);
		CALLS.put("SendMessageUser", Messages::sendUser);
		CALLS.put("MessageDelete", Messages::delete);
		// Groups.java
		CALLS.put("GroupEdit", Groups::edit);
		CALLS.put("GroupList_Mine", Groups::mine);
		CALLS.put("GroupsJoined", Groups::joined);
		CALLS.put("GroupFind", Groups::find);
		CALLS.put("GroupDetail", Groups::detail);
		CALLS.put("GroupJoinRequest", Groups::joinRequest);
		CALLS.put("GroupJoinRequestResponse", Groups::joinRequestResponse);
		CALLS.put("GroupInvite", Groups::invite);
		CALLS.put("GroupInviteResponse", Groups::inviteResponse);
		CALLS.put("GroupLeave", Groups::leave);
		CALLS.put("GroupDelete", Groups::delete);
		CALLS.put("GroupRestore", Groups::restore);
		CALLS.put("GroupMembers", Groups::members);
		CALLS.put("GroupMemberStatus", Groups::memberStatus);
		CALLS.put("GroupWall", Groups::wall);
		CALLS.put("GroupWallPost", Groups::wallPost);
		CALLS.put("GroupWallDelete", Groups::wallDelete);
		// Backups.java
		CALLS.put("Backup", Backups::backup);
		CALLS.put("BackupList", Backups::list);
		CALLS.put("Restore", Backups::restore);
		// Studies.java
		CALLS.put("StudyPost", Studies::post);
		CALLS.put("StudyAvailable", Studies::available);
		CALLS.put("StudyList", Studies::list);
		CALLS.put("StudyGet", Studies::get);
		CALLS.put("StudyDelete", Studies::delete);
	}

	private static final Pattern PATH = Pattern.compile("/KJV/mobile_(\\w+)\\.php");
	/** The running server, kept where every test sandbox's copy of this class can see it. */
	private static final String RUNNING = "backend.server";
	private static HttpServer server;

	/**
	 * Starts the server unless this copy of it already runs. A server that another Robolectric
	 * sandbox (another copy of these classes, with its own data) started is stopped first.
	 */
	public static synchronized void start() throws Exception
	{
		Object running = System.getProperties().get(RUNNING);
		if (running != null && running == server) return;
		if (running != null) ((HttpServer) running).stop(0);
		KeyStore keys = KeyStore.getInstance("JKS");
		char[] pass = System.getProperty("server.storepass").toCharArray();
		try (FileInputStream in = new FileInputStream(System.getProperty("server.keystore"))) { keys.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", Backend::handle);
		https.start();
		server = https;
		System.getProperties().put(RUNNING, https);
	}

	/** Empties every store, so a test begins with no accounts, sessions, captchas, mail, billing, relations, messages, groups, backups or studies. */
	public static void reset()
	{
		synchronized (Store.class)
		{
			Store.clear();
			Captcha.clear();
			Mail.clear();
			Billing.clear();
			People.clear();
			Messages.clear();
			Groups.clear();
			Backups.clear();
			Studies.clear();
		}
	}

	/** Runs a call in-process, as an HTTP request with these fields would; returns the reply text. */
	public static String call(String name, String... fields) throws Exception
	{
		Request in = new Request("localhost");
		for (int i = 0; i + 1 < fields.length; i += 2) in.fields.put(fields[i], fields[i + 1]);
		return new String(run(CALLS.get(name), in).body, StandardCharsets.UTF_8);
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException
	{
		try
		{
			Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
			Call call = m.matches() ? CALLS.get(m.group(1)) : null;
			if (call == null)
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Request in = new Request(exchange.getRequestHeaders().getFirst("Host"));
			in.parseQuery(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				in.parseMultipart(type, exchange.getRequestBody().readAllBytes());
			Reply out = run(call, in);
			exchange.getResponseHeaders().set("Content-Type", out.type);
			exchange.sendResponseHeaders(200, out.body.length);
			try (OutputStream body = exchange.getResponseBody()) { body.write(out.body); }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		finally
		{
			exchange.close();
		}
	}

	private static Reply run(Call call, Request in) throws Exception
	{
		Reply out = new Reply();
		synchronized (Store.class)
		{
			try
			{
				call.serve(in, out);
				if (out.body == null) out.text("1", in.account);
			}
			catch (Failure f)
			{
				out.rows.clear();
				out.row(f.getMessage());
				out.text("0", in.account);
			}
		}
		return out;
	}

	/** A refusal: the reply is status "0" with the message in row 1. */
	public static final class Failure extends RuntimeException
	{
		public Failure(String message) { super(message); }
	}

	/** Throws a Failure with the message unless the condition holds. */
	public static void check(boolean condition, String message)
	{
		if (!condition) throw new Failure(message);
	}

	/** A request's fields, from the query string and from a multipart/form-data body. */
	public static final class Request
	{
		final Map<String, String> fields = new HashMap<String, String>();
		/** The host the app asked, for URLs the reply hands back. */
		public final String host;
		/** The account whose session this request carries, once user() has checked it. */
		Store.Account account;

		Request(String host) { this.host = host; }

		/** The field's value, or "" when the request lacks it. */
		public String get(String name)
		{
			String value = fields.get(name);
			return value == null ? "" : value;
		}

		public boolean has(String name) { return fields.containsKey(name); }

		/** The session check: the account of SessionID and SessionEX, or a "Not Logged In" failure. */
		public Store.Account user()
		{
			account = Store.sessions.get(get("SessionID") + " " + get("SessionEX"));
			check(account != null, "Not Logged In");
			return account;
		}

		void parseQuery(String query) throws Exception
		{
			if (query == null) return;
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		void parseMultipart(String type, byte[] body)
		{
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			String boundary = "--" + (b.find() ? b.group(1) : "");
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary)))
			{
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
				if (!name.find()) continue;
				String value = part.substring(split + 4, part.length() - 2);
				fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** What a call answers: data rows (row 0 is added by the server), or a PNG image. */
	public static final class Reply
	{
		final List<String> rows = new ArrayList<String>();
		String type = "text/plain; charset=UTF-8";
		byte[] body;

		/** Adds a data row; tabs and vertical tabs in user text become spaces. */
		public void row(Object... fields)
		{
			String[] texts = new String[fields.length];
			for (int i = 0; i < fields.length; i++) texts[i] = String.valueOf(fields[i]).replace('\t', ' ').replace((char) 11, ' ');
			rows.add(String.join("\t", texts));
		}

		public void png(byte[] image)
		{
			type = "image/png";
			body = image;
		}

		void text(String status, Store.Account account)
		{
			StringBuilder text = new StringBuilder();
			text.append(status).append('\t').append(System.currentTimeMillis() / 1000).append('\t').append(rows.size())
					.append('\t').append(account != null && Billing.subscribed(account) ? "1" : "0").append((char) 11);
			for (String row : rows) text.append(row).append((char) 11);
			body = text.toString().getBytes(StandardCharsets.UTF_8);
		}
	}
}
