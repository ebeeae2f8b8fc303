// Stand-in for the eKYC liveness server (reached at the serverAddress its caller passes). It keeps
// each token it is given with the steps its caller's flow permits, checks that each upload is there
// and well-formed (face and voice matching cannot be had), verifies a token once every step that has
// an upload is done (keeping the verified token's orderId, which the CA stand-in's IsApproved reads),
// and signs data with the stand-in server's key.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class EkycHandler implements HttpHandler {
    /** The steps each caller's flow permits, by caller code (the token's callerCode). */
    static final Map<String, List<String>> FLOWS = Map.of(
            "1001", List.of("Signature", "Selfie", "Video"),
            "1002", List.of("Signature"),
            "1003", List.of("Selfie"),
            "1004", List.of("Video"),
            "1005", List.of("Admittance"));
    /** The steps done so far for each token that was set, by token value. */
    final Map<String, Set<String>> done = new ConcurrentHashMap<>();
    final Map<String, List<String>> permitted = new ConcurrentHashMap<>();
    final Set<String> issuedTexts = ConcurrentHashMap.newKeySet();
    /** The orderId of each token set, and those of the tokens verified (the CA's IsApproved reads them). */
    final Map<String, String> orders = new ConcurrentHashMap<>();
    static final Set<String> verifiedOrders = ConcurrentHashMap.newKeySet();
    final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = StandInServer.query(exchange);
        String token = q.get("tokenValue");
        Object answer;
        try {
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "SetToken": answer = setToken(token); break;
                case "GetTokenProviderProperties": answer = providerProperties(q.get("flowId")); break;
                case "SaveSignature": answer = upload(token, "Signature", StandInServer.multipart(exchange).get("Signature")); break;
                case "SendProbImageByToken": answer = upload(token, "Selfie", StandInServer.multipart(exchange).get("ProbImage")); break;
                case "SendProbVideoByToken": answer = uploadVideo(token, q.get("randomText"), StandInServer.multipart(exchange).get("ProbVideo")); break;
                case "GetRandomText": answer = randomText(q.get("count")); break;
                case "VerifyToken": answer = verifyToken(token); break;
                case "SignData": answer = signData(q.get("dataToSign")); break;
                default: exchange.sendResponseHeaders(404, -1); exchange.close(); return;
            }
        } catch (Exception e) {
            answer = error("خطا در پردازش درخواست: " + e.getMessage());
        }
        StandInServer.sendJson(exchange, 200, answer);
    }

    private Object setToken(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3)
            return error("توکن نامعتبر است");
        Map<?, ?> claims = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        Object callerCode = claims.get("callerCode");
        Object exp = claims.get("exp");
        if (exp instanceof Number && ((Number) exp).longValue() < Instant.now().getEpochSecond())
            return error("توکن منقضی شده است");
        if (callerCode == null || !FLOWS.containsKey(callerCode.toString()))
            return error("درخواست کننده ناشناخته است");
        permitted.put(token, FLOWS.get(callerCode.toString()));
        orders.put(token, String.valueOf(claims.get("orderId")));
        done.put(token, ConcurrentHashMap.newKeySet());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("CallerCode", callerCode.toString());
        result.put("OrderID", claims.get("orderId"));
        result.put("Status", 0);
        result.put("CallbackURL", claims.get("callbackURL"));
        result.put("CallbackType", claims.get("callbackType"));
        result.put("RequestDateTime", Instant.now().toString());
        result.put("ExpirationDateTime", exp instanceof Number ? Instant.ofEpochSecond(((Number) exp).longValue()).toString() : null);
        return ok(result, "توکن ثبت شد");
    }

    private Object providerProperties(String flowId) {
        List<String> steps = FLOWS.get(flowId);
        if (steps == null)
            return error("فرایند تعریف نشده است");
        Map<String, Object> result = new LinkedHashMap<>();
        for (String step : new String[]{"Signature", "Selfie", "Video", "Admittance"})
            result.put(step + "Permission", steps.contains(step));
        return ok(result, "");
    }

    private Object upload(String token, String step, byte[] image) throws IOException {
        if (!permitted.getOrDefault(token, List.of()).contains(step))
            return error("این مرحله برای توکن مجاز نیست");
        if (image == null || ImageIO.read(new ByteArrayInputStream(image)) == null)
            return error("تصویر ارسالی نامعتبر است");
        done.get(token).add(step);
        return ok(null, "تصویر دریافت شد");
    }

    private Object uploadVideo(String token, String text, byte[] video) {
        if (!permitted.getOrDefault(token, List.of()).contains("Video"))
            return error("این مرحله برای توکن مجاز نیست");
        // an MP4 (ISO base media) file opens with its file-type box
        if (video == null || video.length < 8 || !new String(video, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp"))
            return error("فیلم ارسالی نامعتبر است");
        if (text == null || !issuedTexts.remove(text))
            return error("متن خوانده شده نامعتبر است");
        done.get(token).add("Video");
        return ok(null, "فیلم دریافت شد");
    }

    private Object randomText(String count) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < (count == null ? 1 : Integer.parseInt(count)); i++) {
            String text = String.format("%06d", random.nextInt(1000000));
            issuedTexts.add(text);
            texts.add(text);
        }
        return ok(texts, "");
    }

    private Object verifyToken(String token) {
        if (!permitted.containsKey(token))
            return error("توکن ثبت نشده است");
        List<String> missing = new ArrayList<>();
        for (String step : permitted.get(token))
            if (!step.equals("Admittance") && !done.get(token).contains(step))
                missing.add(step);
        if (!missing.isEmpty())
            return error("مراحل انجام نشده: " + String.join(", ", missing));
        verifiedOrders.add(orders.get(token));
        return ok(true, "احراز هویت انجام شد");
    }

    private Object signData(String data) throws Exception {
        String[] parts = data == null ? new String[0] : data.split("\\.");
        if (parts.length != 3)
            return error("داده امضا شونده نامعتبر است");
        new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(StandInServer.key);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return ok(Base64.getEncoder().encodeToString(signer.sign()), "");
    }

    private static Map<String, Object> ok(Object result, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("RespnseCode", 0);
        answer.put("RespnseMessage", message);
        answer.put("Result", result);
        return answer;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("RespnseCode", 1);
        answer.put("RespnseMessage", message);
        answer.put("Exception", Map.of("ErrorMessage", message));
        return answer;
    }
}
