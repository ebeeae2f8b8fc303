// Stand-in for the payment services (gateway and card) of certificate issuance. Billing: every
// payment is answered unpaid (state invalid, card payment refused), except while test code keeps
// the paid switch on (the file "paid" in the server's state folder, see StandInServer), when a
// payment of the registration's price goes through and validates.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class PaymentHandler implements HttpHandler {
    final CaHandler ca;
    /** The OTP sessions handed out, by session, with the tracking code they were asked for. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();

    PaymentHandler(CaHandler ca) {
        this.ca = ca;
    }

    /** The payment id of a registration: its tracking code behind a fixed prefix (no hyphen). */
    static String paymentId(String trackingCode) {
        return "7" + trackingCode;
    }

    String validateByTrackingCode(String request, HttpExchange exchange) {
        CaHandler.Record record = ca.records.get(StandInServer.tag(request, "TractionCode"));
        if (record == null)
            return StandInServer.code(4, "کد رهگیری نامعتبر است") + "<Validity>Invalid</Validity>";
        if (StandInServer.paid() && record.profile[CaHandler.PRICE].equals(StandInServer.tag(request, "Price")))
            return "<Validity>Valid</Validity><PaymentId>" + paymentId(record.trackingCode) + "</PaymentId>";
        return "<Validity>Invalid</Validity><PaymentType>" + record.profile[CaHandler.PAYMENT_TYPE] + "</PaymentType><ipgurl>https://"
                + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":443$", "") + "/startpayment</ipgurl>";
    }

    String validate(String request, HttpExchange exchange) {
        String id = StandInServer.tag(request, "PaymentId");
        CaHandler.Record record = id.startsWith("7") ? ca.records.get(id.substring(1)) : null;
        if (record != null && StandInServer.paid() && record.profile[CaHandler.PRICE].equals(StandInServer.tag(request, "Price")))
            return "<Validity>Valid</Validity><PaymentId>" + id + "</PaymentId>";
        return "<Validity>Invalid</Validity>";
    }

    /** The gateway page (ipgurl): it takes no payment, it only says so. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", "<html><body dir=\"rtl\">درگاه پرداخت آزمایشی: پرداختی انجام نمی شود.</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    /** The card and amount are checked and a one-time password session is opened (no SMS leaves here). */
    String otp(String request, HttpExchange exchange) {
        String problem = checkCard(request);
        if (problem != null)
            return StandInServer.code(21, problem);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, StandInServer.tag(request, "trackingcode"));
        return StandInServer.code(0, "success") + "<trackingcode>" + StandInServer.tag(request, "trackingcode") + "</trackingcode><session>" + session + "</session>";
    }

    String pay(String request, HttpExchange exchange) {
        String problem = checkCard(request);
        if (problem != null)
            return StandInServer.code(21, problem);
        String trackingCode = sessions.get(StandInServer.tag(request, "session"));
        if (trackingCode == null || !trackingCode.equals(StandInServer.tag(request, "trackingcode")))
            return StandInServer.code(22, "نشست پرداخت نامعتبر است");
        if (!StandInServer.tag(request, "pin").matches("\\d{5,12}"))
            return StandInServer.code(23, "رمز پویا نامعتبر است");
        if (!StandInServer.paid())
            return StandInServer.code(24, "پرداخت انجام نشد");
        sessions.remove(StandInServer.tag(request, "session"));
        return StandInServer.code(0, "success") + "<paymentid>" + paymentId(trackingCode) + "</paymentid><result>پرداخت انجام شد</result>";
    }

    /** The card fields and the amount, against the registration of the tracking code. */
    String checkCard(String request) {
        CaHandler.Record record = ca.records.get(StandInServer.tag(request, "trackingcode"));
        if (StandInServer.tag(request, "license").isEmpty() || StandInServer.tag(request, "sign").isEmpty())
            return "درخواست امضا نشده است";
        if (record == null)
            return "کد رهگیری نامعتبر است";
        if (!record.profile[CaHandler.PRICE].equals(StandInServer.tag(request, "amount")))
            return "مبلغ پرداخت نامعتبر است";
        if (!StandInServer.tag(request, "pan").matches("\\d{16}"))
            return "شماره کارت نامعتبر است";
        if (!StandInServer.tag(request, "cvv2").matches("\\d{3,4}"))
            return "کد CVV2 نامعتبر است";
        if (!StandInServer.tag(request, "expdate").matches("\\d{2}(0[1-9]|1[0-2])"))
            return "تاریخ انقضای کارت نامعتبر است";
        return null;
    }
}
