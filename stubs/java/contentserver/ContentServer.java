/*
 * Stand-in for the content server behind splashScreen.urlLocation, which can't be had here.
 * It zips the sample content in stubs/content (its Package/ folder at the zip's root) and serves
 * that zip over HTTP on 127.0.0.1 under the package names the app asks for.
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
	private final HttpServer server;
	private final byte[] zip;

	public ContentServer(File contentDir) throws IOException {
		zip = zip(contentDir.toPath());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath();
			boolean served = name.equals("/Package_Full.zip") || name.equals("/Package_Trial.zip");
			exchange.sendResponseHeaders(served ? 200 : 404, served ? zip.length : -1);
			if (served) exchange.getResponseBody().write(zip);
			exchange.close();
		});
		server.start();
	}

	/** The address to give splashScreen.urlLocation. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The size of the served zip, to give as the expected package size. */
	public int packageSize() {
		return zip.length;
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] zip(Path root) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(root)) {
			paths = walk.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (Path p : paths) {
				String name = root.relativize(p).toString().replace(File.separatorChar, '/');
				boolean dir = Files.isDirectory(p);
				out.putNextEntry(new ZipEntry(dir ? name + "/" : name));
				if (!dir) Files.copy(p, out);
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
