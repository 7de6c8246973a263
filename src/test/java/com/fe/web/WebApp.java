package com.fe.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The built webapp in an in-process Jetty on a free loopback port, and a browser-like client of
 * it: DWR plaincalls and plain GETs that share one session cookie.
 */
public class WebApp {
	/**
	 * These are shared by all instances; start is synchronized and returns early once server is
	 * set, so only the first caller starts Jetty.
	 */
	private static Server server;
	private static int port;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		server = new Server();
		// The connector gets no port, so Jetty binds a free one, and the real port can only be
		// read after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// The parent class loader is asked first, so the webapp uses the classes on the test
		// classpath.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		port = connector.getLocalPort();
	}

	private final CookieManager cookies = new CookieManager();

	public WebApp() throws Exception {
		start();
	}

	/**
	 * Calls Class.method over DWR; each param is DWR-typed, e.g. "string:abc", "number:3",
	 * "boolean:true", inline objects and arrays such as "Object_Object:{a:string:x,b:number:1}" and
	 * "Array:[number:1,number:2]". Returns the reply script; a thrown exception comes back as an error reply.
	 */
	public String call(String script, String method, String... params) throws Exception {
		StringBuilder body = new StringBuilder("callCount=1\nnextReverseAjaxIndex=0\n");
		body.append("c0-scriptName=").append(script).append("\nc0-methodName=").append(method).append("\nc0-id=0\n");
		// Each param is URL-encoded, then + becomes %20 and the colon, braces, brackets and comma
		// of DWR's type syntax are put back. For example "string:a b" is sent as string:a%20b,
		// while a literal + was already %2B and stays so.
		for (int i = 0; i < params.length; i++)
			body.append("c0-param").append(i).append("=").append(URLEncoder.encode(params[i], "UTF-8").replace("+", "%20")
					.replace("%3A", ":")
					.replace("%7B", "{").replace("%7D", "}").replace("%5B", "[").replace("%5D", "]").replace("%2C", ",")).append("\n");
		body.append("batchId=0\ninstanceId=0\npage=%2F\nscriptSessionId=\n");
		HttpURLConnection con = open("/dwr/call/plaincall/" + script + "." + method + ".dwr");
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/plain");
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return new String(read(con), "UTF-8");
	}

	/** A GET on the webapp; the reply body, or the status as "HTTP <code>" when it is not 200. */
	public byte[] get(String pathAndQuery) throws Exception {
		HttpURLConnection con = open(pathAndQuery);
		// getResponseCode sends the request; a non-200 status gives text such as HTTP 404 in place
		// of a body, and a redirect is followed before this check.
		if (con.getResponseCode() != 200)
			return ("HTTP " + con.getResponseCode()).getBytes("UTF-8");
		return read(con);
	}

	private HttpURLConnection open(String path) throws Exception {
		// CookieHandler is process-wide, so each request installs this instance's store again; two
		// WebApp objects keep separate sessions only while their requests do not interleave across
		// threads.
		CookieHandler.setDefault(cookies);
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
	}

	private static byte[] read(HttpURLConnection con) throws Exception {
		// getInputStream throws at status 400 or more, so the error stream is read there instead;
		// it can be null when the reply has no body, which gives an empty array.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(bytes);
		return bytes.toByteArray();
	}
}
