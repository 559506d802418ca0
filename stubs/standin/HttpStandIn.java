// Stand-in for the app's outside HTTP hosts (the word service dict-co.iciba.com, the data-package
// host and the textbook file server). The app's URLs stay as written: the JVM's http.proxyHost /
// http.proxyPort point them at this server, which answers from a folder of its own:
//   GET /api/dictionary.php?w=<word>  the word's XML, built from <folder>/words.txt
//                                     (word<TAB>phonetics<TAB>pos<TAB>meaning<TAB>example<TAB>translation);
//                                     a word not in the list gets <dict> without <acceptation>
//   GET /<path>                       the file <folder>/<path>, with Content-Length and Range; else 404
// Run for a try: java -cp target/classes standin.HttpStandIn <port> <folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class HttpStandIn {
	final HttpServer server;
	final File folder;

	public HttpStandIn(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's plain-http proxy at this server. */
	public HttpStandIn asProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/api/dictionary.php")) {
				String query = ex.getRequestURI().getRawQuery();
				String word = query == null ? "" : URLDecoder.decode(query.replaceFirst("^w=", ""), "UTF-8");
				send(ex, 200, lookUp(ex.getRequestURI().getHost(), word).getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = new File(folder, path);
			if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
				send(ex, 404, new byte[0]);
				return;
			}
			long start = 0, length = file.length();
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.matches("bytes=\\d+-\\d*")) {
				start = Long.parseLong(range.substring(6, range.indexOf('-')));
				ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
			}
			ex.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
			try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
				in.seek(start);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			}
		} finally {
			ex.close();
		}
	}

	String lookUp(String host, String word) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dict><key>")
				.append(word.replace("&", "&amp;").replace("<", "&lt;")).append("</key>");
		File list = new File(folder, "words.txt");
		if (list.isFile()) {
			for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").split("\t");
				if (f.length < 6 || !f[0].equalsIgnoreCase(word))
					continue;
				xml.append("<ps>").append(f[1]).append("</ps><pron>http://").append(host == null ? "dict-co.iciba.com" : host)
						.append("/voice/").append(f[0]).append(".mp3</pron><pos>").append(f[2]).append("</pos><acceptation>")
						.append(f[3]).append("</acceptation><sent><orig>").append(f[4]).append("</orig><trans>").append(f[5])
						.append("</trans></sent>");
				break;
			}
		}
		return xml.append("</dict>").toString();
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	public static void main(String[] args) throws IOException {
		HttpStandIn s = new HttpStandIn(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("HTTP stand-in on 127.0.0.1:" + s.port() + " serving " + args[1]);
	}
}
