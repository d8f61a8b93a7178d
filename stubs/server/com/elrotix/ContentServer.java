package com.elrotix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content server (downloads.example), which can't be had here. It serves
 * the files below a folder (stubs/content) by URL path, so the app's absolute URLs reach it when
 * the JVM's http.proxyHost/http.proxyPort point at it. A request for "X.zip", where X is a folder,
 * gets that folder's files zipped. Run on its own: java stubs/server/com/elrotix/ContentServer.java PORT
 */
public class ContentServer {

	final HttpServer server;
	final File root;

	public ContentServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		File folder = new File(root, path.replaceFirst("\\.zip$", ""));
		byte[] body = null;
		if (!path.contains("..")) {
			if (file.isFile())
				body = Files.readAllBytes(file.toPath());
			else if (path.endsWith(".zip") && folder.isDirectory())
				body = zip(folder);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File file : folder.listFiles()) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(Integer.parseInt(args[0]),
				new File(args.length > 1 ? args[1] : "stubs/content"));
		System.out.println("content server on port " + server.getPort() + ", serving " + server.root);
	}
}
