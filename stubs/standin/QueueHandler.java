// Stand-in for the sign-request queue: it keeps its own queue (read once from its data file
// "queue", one request a row with the national code it is for), answers getnotifqueue with the
// requests of the national code asked about, removes a request on deletenotifqueue, and serves each
// request's image as the callers read it: a data URI of a small PNG it draws.
package standin;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class QueueHandler implements HttpHandler {
    /** The requests by national code; each is the row's fields by their names in the answer. */
    Map<String, List<Map<String, String>>> queue;

    synchronized Map<String, List<Map<String, String>>> queue() throws IOException {
        if (queue == null) {
            queue = new LinkedHashMap<>();
            for (String[] row : StandInServer.table("queue")) {
                Map<String, String> request = new LinkedHashMap<>();
                request.put("Id", row[1]);
                request.put("Owner", row[2]);
                request.put("Subject", row[3]);
                request.put("URL", row[4]);
                request.put("Date", row[5]);
                queue.computeIfAbsent(row[0], code -> new ArrayList<>()).add(request);
            }
        }
        return queue;
    }

    synchronized String list(String request, HttpExchange exchange) throws IOException {
        if (StandInServer.tag(request, "license").isEmpty() || StandInServer.tag(request, "sign").isEmpty())
            return StandInServer.code(3, "درخواست امضا نشده است");
        String host = "https://" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "");
        List<Map<String, String>> requests = new ArrayList<>();
        for (Map<String, String> entry : queue().getOrDefault(StandInServer.tag(request, "nationalcode"), List.of())) {
            Map<String, String> item = new LinkedHashMap<>(entry);
            item.put("ImageURL", host + "/notifqueue/image/" + entry.get("Id"));
            requests.add(item);
        }
        return StandInServer.code(0, "success") + "<body>" + new GsonBuilder().disableHtmlEscaping().create().toJson(Map.of("r", requests)) + "</body>";
    }

    synchronized String delete(String request, HttpExchange exchange) throws IOException {
        if (StandInServer.tag(request, "license").isEmpty() || StandInServer.tag(request, "sign").isEmpty())
            return StandInServer.code(3, "درخواست امضا نشده است");
        String id = StandInServer.tag(request, "Id");
        for (List<Map<String, String>> requests : queue().values())
            if (requests.removeIf(entry -> entry.get("Id").equals(id)))
                return StandInServer.code(0, "success");
        return StandInServer.code(4, "درخواست یافت نشد");
    }

    /** The image of a queued request: a data URI of a 48x48 PNG, its colour taken from the id. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        boolean known;
        synchronized (this) {
            known = queue().values().stream().anyMatch(requests -> requests.stream().anyMatch(entry -> entry.get("Id").equals(id)));
        }
        if (!known) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.fillRect(12, 10, 24, 28);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StandInServer.send(exchange, 200, "text/plain; charset=utf-8",
                ("data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())).getBytes(StandardCharsets.UTF_8));
    }
}
