// Stand-in for the upload endpoint of the web application that this library
// uploads to; it is not that application. It reads each POST with the library's
// own UploadHelper.getUploadFile and saves the file under its name in a folder.
import com.dorvano.common.http.upload.FormFile;
import com.dorvano.common.http.upload.UploadHelper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UploadServer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path dir = Files.createDirectories(Path.of(args.length > 1 ? args[1] : "uploads"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/saigame/pupload.do", exchange -> {
			byte[] reply;
			try {
				FormFile file = UploadHelper.getUploadFile(exchange.getRequestBody());
				Files.write(dir.resolve(file.getFileName()), file.getBytes());
				reply = ("saved " + file.getFileName() + ", " + file.getSize() + " bytes").getBytes("utf-8");
				exchange.sendResponseHeaders(200, reply.length);
			} catch (Exception e) {
				reply = e.toString().getBytes("utf-8");
				exchange.sendResponseHeaders(400, reply.length);
			}
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		System.out.println("upload stand-in on http://127.0.0.1:" + port + "/saigame/pupload.do, saving to " + dir);
	}
}
