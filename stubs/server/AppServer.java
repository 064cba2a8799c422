// Stand-in for the app's server, which cannot be had: serves the settings file and the frame
// images of one folder over HTTP on this machine.
//   GET  /settings       the folder's settings.json
//   POST /frames_list    {"success":1,"frames":[...]} for the images in frames/, else success 0
//   GET  /frames/<path>  one frame file
// Run: java -cp target/classes server.AppServer [folder] [port]   (defaults: stubs/server 8080)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

public class AppServer {
    final HttpServer http;
    final File frames;

    public AppServer(final File folder, int port) throws IOException {
        frames = new File(folder, "frames");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/settings", e -> send(e, 200, Files.readAllBytes(new File(folder, "settings.json").toPath())));
        http.createContext("/frames_list", e -> send(e, 200, frameList().getBytes(StandardCharsets.UTF_8)));
        http.createContext("/frames/", e -> {
            File file = new File(frames, e.getRequestURI().getPath().substring("/frames/".length()));
            if (file.isFile() && file.getParentFile().getCanonicalPath().equals(frames.getCanonicalPath()))
                send(e, 200, Files.readAllBytes(file.toPath()));
            else
                send(e, 404, new byte[0]);
        });
        http.start();
    }

    // Frame paths are sent Base64-encoded, the way the app decodes them.
    String frameList() {
        String[] names = frames.list((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (names == null || names.length == 0)
            return "{\"success\":0,\"msg\":\"No frames yet, stay tuned.\"}";
        Arrays.sort(names);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            String name = names[i].replace("\\", "\\\\").replace("\"", "\\\"");
            String path = Base64.getEncoder().encodeToString(names[i].getBytes(StandardCharsets.UTF_8));
            list.append(i > 0 ? "," : "").append("{\"frame_id\":\"").append(i + 1).append("\",\"frame_name\":\"")
                    .append(name).append("\",\"frame_path\":\"").append(path).append("\"}");
        }
        return "{\"success\":1,\"frames\":[" + list + "]}";
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(new File(args.length > 0 ? args[0] : "stubs/server"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving on http://127.0.0.1:" + server.getPort() + "/");
    }
}
