// Stand-in for the update service (GetLastVersion): for the application tag it is asked about, it
// answers the last version of its data file "versions" and compares it with the version it is sent;
// the download link (tag) is given only when the sent version is older or not given (the app sends
// none: it compares lastVersion itself).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

class UpdateHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> q = StandInServer.fields(exchange);
        String application = StandInServer.text(q, "applicationtag");
        String current = StandInServer.text(q, "currentVersion");
        for (String[] row : StandInServer.table("versions")) {
            if (!row[0].equals(application))
                continue;
            boolean older = compare(current, row[1]) < 0;
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("currentVersion", current);
            answer.put("currentDescription", current.isEmpty() ? "" : older ? "نسخه جدیدتری منتشر شده است" : "نسخه شما به روز است");
            answer.put("lastVersion", row[1]);
            answer.put("lastDescription", row[3]);
            answer.put("attribute", "");
            answer.put("tag", older ? row[2] : "");
            StandInServer.sendJson(exchange, 200, answer);
            return;
        }
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }

    /** Compares dotted versions number by number ("2.8.0-36" reads as 2.8.0.36); a version that is not one counts as older. */
    static int compare(String a, String b) {
        if (!a.matches("\\d+([.-]\\d+)*"))
            return -1;
        String[] x = a.split("[.-]"), y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0)
                return diff;
        }
        return 0;
    }
}
