// Stand-in for the activation (licence) server and its help service. Activation is a licence
// check: every activation and OTP confirmation is refused and no key or licence is ever made, so
// a login with any licence is refused too. gethelplink answers this server's own address, under
// which it serves the help clips: silent MP3 files it generates (a few frames, no recording).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class ActivationHandler implements HttpHandler {
    /** One MPEG-1 Layer III frame header: 128 kbit/s, 44.1 kHz, mono; its frame is 417 bytes. */
    static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};
    static final int FRAME_LENGTH = 417;

    String refuse(String request, HttpExchange exchange) {
        return StandInServer.code(12, "صدور مجوز فعالسازی برای این برنامه امکان پذیر نیست");
    }

    String login(String request, HttpExchange exchange) {
        if (StandInServer.tag(request, "license").isEmpty() || StandInServer.tag(request, "sign").isEmpty())
            return StandInServer.code(3, "اطلاعات ورود ناقص است");
        return StandInServer.code(13, "مجوز نامعتبر است");
    }

    String helpLink(String request, HttpExchange exchange) {
        if (StandInServer.tag(request, "id").isEmpty())
            return StandInServer.code(3, "شناسه راهنما مشخص نشده است");
        return StandInServer.code(0, "success") + "<link>https://" + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "") + "/</link>";
    }

    /** A help clip, m<number>.mpeg: silent frames, a few per number so that clips differ in length. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.matches("m\\d{1,3}\\.mpeg")) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int frames = 10 + Integer.parseInt(name.substring(1, name.indexOf('.'))) % 30;
        byte[] clip = new byte[frames * FRAME_LENGTH];
        for (int i = 0; i < frames; i++)
            System.arraycopy(FRAME_HEADER, 0, clip, i * FRAME_LENGTH, FRAME_HEADER.length);
        StandInServer.send(exchange, 200, "audio/mpeg", clip);
    }
}
