/*
 * Runs UploadHelper against a local HttpServer started once for the class. The server's handler
 * parses each request body with getUploadFile and answers with the name, a colon and the UTF-8
 * content, or with status 500 on any exception. The tests upload temporary files through
 * upload4String and main and compare the replies. They also expect getUploadFile to return null
 * for a null stream and to reject a serialised object that is not a FormFile.
 */
package com.dorvano.common.http.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class UploadHelperTest {
	private static HttpServer server;
	private static String url;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back after start to build the
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/saigame/pupload.do", exchange -> {
			try {
				FormFile ff = UploadHelper.getUploadFile(exchange.getRequestBody());
				byte[] reply = (ff.getFileName() + ":" + new String(ff.getBytes(), "utf-8")).getBytes("utf-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
			} catch (Exception e) {
				// A length of -1 sends no body, so a failed parse reaches the client only as
				// status 500.
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/saigame/pupload.do";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void uploadReadsMultiByteReplyWhole() throws Exception {
		// "t.txt:" is 6 bytes, so the 1,024-byte read ends inside a 3-byte character
		String text = "\u20ac".repeat(400);
		File f = tmp.newFile("t.txt");
		Files.write(f.toPath(), text.getBytes("utf-8"));
		assertEquals("t.txt:" + text, UploadHelper.upload4String(url, f.getPath()));
	}

	@Test
	public void getUploadFileReadsOnlyFormFile() throws Exception {
		// A serialised ArrayList is expected to raise InvalidClassException, so the reader must
		// refuse classes other than FormFile rather than return them.
		assertNull(UploadHelper.getUploadFile(null));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		new ObjectOutputStream(body).writeObject(new ArrayList<String>());
		try {
			UploadHelper.getUploadFile(new ByteArrayInputStream(body.toByteArray()));
			fail();
		} catch (InvalidClassException e) {
		}
	}

	@Test
	public void mainPrintsReply() throws Exception {
		File f = tmp.newFile("m.txt");
		Files.write(f.toPath(), "hi".getBytes("utf-8"));
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UTF-8 matches the decoding below. The finally block restores System.out even if main
		// throws.
		System.setOut(new PrintStream(out, true, "utf-8"));
		try {
			UploadHelper.main(new String[] {url, f.getPath()});
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString("utf-8").startsWith("m.txt:hi"));
	}
}
