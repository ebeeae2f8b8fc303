// Stand-in for the certificate authority's registration and issuance services and the person
// registry. CAs and profiles come from its data file "cas", persons from "persons", in-person
// approvals from "approvals". RegisterInfo gives a tracking code and keeps the record; IsApproved
// answers from that record (face authentication: the eKYC stand-in verified a token whose orderId
// is the tracking code); issuance makes a real certificate for the key of a valid CSR with the
// stand-in's own test CA key (made at start), once per person and profile while one is active;
// receipt and revocation act on the certificates it issued.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CaHandler implements HttpHandler {
    static final String[] PATHS = {"GetCAList", "GetCAProfileInfo", "RegisterInfo", "IsApproved",
            "IssueCertificateByTrackingCode", "RecievedCertConfirmation", "RevokeCertificate", "GetAllMobileCert"};
    /** Columns of the data file "cas", one row per profile. */
    static final int CA = 0, PROFILE_TYPE = 1, AGENCY = 2, PROFILE = 3, PRICE = 4, FACE_AUTH = 5, APPROVAL = 6,
            INPUT_TYPE = 7, KEY_LENGTH = 8, PAYMENT_TYPE = 9, DESCRIPTION = 10;
    /** Columns of the data file "persons". */
    static final int CODE = 0, BIRTH = 1, NAME = 2, FAMILY = 3, EN_NAME = 4, EN_FAMILY = 5, DEATH = 6, PROVINCE = 7, CITY = 8, ADDRESS = 9;
    static final String EKYC_SERVER = "https://ekyc.example";
    /** The eKYC flow (caller code of the eKYC stand-in) that face authentication asks for. */
    static final String EKYC_FLOW = "1001";

    /** A registration: its profile row and the person's registry row. */
    static class Record {
        String[] profile, person;
        String trackingCode, mobile;
    }

    static class Issued {
        X509Certificate certificate;
        String ca, profile, nationalCode;
        boolean received, revoked;
    }

    final Map<String, Record> records = new ConcurrentHashMap<>();
    final Map<BigInteger, Issued> issued = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    final KeyPair caKey;
    final X509Certificate caCertificate;

    CaHandler() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            caKey = generator.generateKeyPair();
            X500Name name = new X500Name("CN=Stand-in Test CA,O=Stand-in,C=IR");
            Instant now = Instant.now();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                    Date.from(now.minus(1, ChronoUnit.DAYS)), Date.from(now.plus(3650, ChronoUnit.DAYS)), name, caKey.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            caCertificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> f = StandInServer.fields(exchange);
        Object answer;
        try {
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "GetCAList": answer = caList(); break;
                case "GetCAProfileInfo": answer = profiles(StandInServer.text(f, "caName")); break;
                case "RegisterInfo": answer = register(f); break;
                case "IsApproved": answer = Map.of("ResultCode", approved(records.get(StandInServer.text(f, "trackingCode")))); break;
                case "IssueCertificateByTrackingCode": answer = issue(f); break;
                case "RecievedCertConfirmation": answer = confirmReceipt(StandInServer.text(f, "certificate")); break;
                case "RevokeCertificate": answer = revoke(StandInServer.text(f, "certificate")); break;
                case "GetAllMobileCert": answer = certificates(StandInServer.text(f, "caName"), StandInServer.text(f, "NationalCode")); break;
                default: StandInServer.send(exchange, 404, "text/plain", new byte[0]); return;
            }
        } catch (Exception e) {
            answer = failure(500, "خطا در پردازش درخواست: " + e.getMessage());
        }
        StandInServer.sendJson(exchange, 200, answer);
    }

    Map<String, Object> caList() throws IOException {
        List<String> names = new ArrayList<>();
        for (String[] row : StandInServer.table("cas"))
            if (!names.contains(row[CA]))
                names.add(row[CA]);
        return Map.of("IsSuccess", "true", "CAList", names);
    }

    Map<String, Object> profiles(String ca) throws IOException {
        List<Map<String, String>> profiles = new ArrayList<>();
        String type = "";
        for (String[] row : StandInServer.table("cas")) {
            if (!row[CA].equals(ca))
                continue;
            type = row[PROFILE_TYPE];
            Map<String, String> profile = new LinkedHashMap<>();
            profile.put("ProfileName", row[PROFILE]);
            profile.put("Description", row[DESCRIPTION]);
            profile.put("Price", row[PRICE]);
            profile.put("FaceAuth", row[FACE_AUTH]);
            profile.put("Approval", row[APPROVAL]);
            profile.put("InputType", row[INPUT_TYPE]);
            profile.put("SubjectDNConfig", "<SubjectDNConfig><SubjectPattern>L=City,S=Province,G=Name,SN=Family,SERIALNUMBER=NationalCode,"
                    + "CN=EnName EnFamily [Mobile Sign],O=Unaffiliated,C=IR</SubjectPattern><SubjectAltPattern></SubjectAltPattern><KeyLength>"
                    + row[KEY_LENGTH] + "</KeyLength></SubjectDNConfig>");
            profiles.add(profile);
        }
        return Map.of("IsSuccess", String.valueOf(!profiles.isEmpty()), "ProfileType", type, "Profile", profiles);
    }

    String[] profile(String ca, String name) throws IOException {
        for (String[] row : StandInServer.table("cas"))
            if (row[CA].equals(ca) && row[PROFILE].equals(name))
                return row;
        return null;
    }

    static boolean validNationalCode(String code) {
        if (!code.matches("\\d{10}"))
            return false;
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += (code.charAt(i) - '0') * (10 - i);
        int rest = sum % 11, check = code.charAt(9) - '0';
        return rest < 2 ? check == rest : check == 11 - rest;
    }

    static String[] person(String nationalCode) throws IOException {
        for (String[] row : StandInServer.table("persons"))
            if (row[CODE].equals(nationalCode))
                return row;
        return null;
    }

    /** The registry lookup: a living or dead person by national code and Persian birth date. */
    String personInfo(String request, HttpExchange exchange) throws IOException {
        String code = StandInServer.tag(request, "nationalcode");
        if (StandInServer.tag(request, "license").isEmpty() || StandInServer.tag(request, "sign").isEmpty())
            return StandInServer.code(3, "درخواست امضا نشده است");
        if (!validNationalCode(code))
            return StandInServer.code(5, "کد ملی نامعتبر است");
        String[] person = person(code);
        if (person == null || !person[BIRTH].equals(StandInServer.tag(request, "birthdate")))
            return StandInServer.code(4, "فرد با این مشخصات یافت نشد");
        return StandInServer.code(0, "success") + "<person><DeathState>" + person[DEATH] + "</DeathState><Name>" + person[NAME]
                + "</Name><Family>" + person[FAMILY] + "</Family><EnName>" + person[EN_NAME] + "</EnName><EnFamily>"
                + person[EN_FAMILY] + "</EnFamily></person>";
    }

    Map<String, Object> register(Map<String, Object> f) throws IOException {
        String[] profile = profile(StandInServer.text(f, "caName"), StandInServer.text(f, "profileName"));
        Map<?, ?> data = f.get("personData") instanceof Map ? (Map<?, ?>) f.get("personData") : Map.of();
        String code = StandInServer.text(data, "NationalCode");
        String[] person = validNationalCode(code) ? person(code) : null;
        if (profile == null)
            return failure(2, "مرکز صدور یا پروفایل نامعتبر است");
        if (StandInServer.text(f, "signature").isEmpty() || StandInServer.text(f, "customercode").isEmpty())
            return failure(3, "درخواست امضا نشده است");
        if (person == null || !person[DEATH].equals("0"))
            return failure(4, "فرد با این کد ملی در سامانه ثبت احوال یافت نشد");
        if (!StandInServer.text(data, "IsForeign").equals("false"))
            return failure(5, "تابعیت با سامانه ثبت احوال همخوانی ندارد");
        if (!StandInServer.text(data, "Telephone").matches("09\\d{9}"))
            return failure(6, "شماره تلفن همراه نامعتبر است");
        if (!StandInServer.text(data, "PostalCode").matches("\\d{10}"))
            return failure(7, "کد پستی نامعتبر است");
        Record record = new Record();
        record.profile = profile;
        record.person = person;
        record.mobile = StandInServer.text(data, "Telephone");
        do {
            record.trackingCode = String.valueOf(1_000_000_000L + (random.nextLong() & Long.MAX_VALUE) % 9_000_000_000L);
        } while (records.putIfAbsent(record.trackingCode, record) != null);
        Map<String, String> address = new LinkedHashMap<>();
        address.put("Address", person[ADDRESS]);
        address.put("City", person[CITY]);
        address.put("ProvinceName", person[PROVINCE]);
        address.put("AgencySN", profile[AGENCY]);
        Map<String, Object> answer = success("ثبت اطلاعات انجام شد");
        answer.put("TrackingCode", record.trackingCode);
        answer.put("Description", new Gson().toJson(address));
        return answer;
    }

    boolean approved(Record record) throws IOException {
        if (record == null)
            return false;
        if (record.profile[FACE_AUTH].equals("true"))
            return EkycHandler.verifiedOrders.contains(record.trackingCode);
        if (record.profile[APPROVAL].equals("true")) {
            for (String[] row : StandInServer.table("approvals"))
                if (row[0].equals(record.person[CODE]))
                    return true;
            return false;
        }
        return true;
    }

    /** CreateKYCJWT: a token for the eKYC flow of a face-authentication registration, signed by this server. */
    String kycJwt(String request, HttpExchange exchange) throws Exception {
        String trackingCode = StandInServer.tag(request, "trackingcode");
        Record record = records.get(trackingCode);
        if (record == null || !record.person[CODE].equals(StandInServer.tag(request, "nationalcode")))
            return StandInServer.code(4, "کد رهگیری نامعتبر است");
        if (!record.profile[FACE_AUTH].equals("true"))
            return StandInServer.code(7, "این پروفایل احراز هویت چهره ندارد");
        long now = Instant.now().getEpochSecond();
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("callerCode", EKYC_FLOW);
        claims.put("orderId", trackingCode);
        claims.put("nationalCode", record.person[CODE]);
        claims.put("mobileNumber", StandInServer.tag(request, "mobilenumber"));
        claims.put("callbackURL", StandInServer.tag(request, "callbackurl"));
        claims.put("callbackType", 2);
        claims.put("cardSerialNo", StandInServer.tag(request, "cardserialno"));
        claims.put("iat", now);
        claims.put("exp", now + 3600);
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String unsigned = url.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(new GsonBuilder().disableHtmlEscaping().create().toJson(claims).getBytes(StandardCharsets.UTF_8));
        return StandInServer.code(0, "success") + "<publickey>" + publicKey() + "</publickey><eKYCAPI>" + EKYC_SERVER
                + "</eKYCAPI><jwt>" + unsigned + "." + url.encodeToString(sign(unsigned.getBytes(StandardCharsets.UTF_8))) + "</jwt>";
    }

    /** signdata: this server's signature over the data (a hash, Base64) with its key 5001. */
    String signData(String request, HttpExchange exchange) throws Exception {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(StandInServer.tag(request, "data"));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (data.length == 0)
            return StandInServer.code(9, "داده امضا شونده نامعتبر است");
        if (!StandInServer.tag(request, "keyid").equals("5001"))
            return StandInServer.code(8, "کلید امضا یافت نشد");
        return StandInServer.code(0, "success") + "<publickey>" + publicKey() + "</publickey><ekycurl>" + EKYC_SERVER
                + "</ekycurl><signeddata>" + Base64.getEncoder().encodeToString(sign(data)) + "</signeddata>";
    }

    static String publicKey() {
        return Base64.getEncoder().encodeToString(StandInServer.certificate.getPublicKey().getEncoded());
    }

    static byte[] sign(byte[] data) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(StandInServer.key);
        signer.update(data);
        return signer.sign();
    }

    synchronized Map<String, Object> issue(Map<String, Object> f) throws Exception {
        Record record = records.get(StandInServer.text(f, "trackingCode"));
        if (record == null || !record.profile[CA].equals(StandInServer.text(f, "caName")) || !record.profile[PROFILE].equals(StandInServer.text(f, "profileName")))
            return failure(1003, "کد رهگیری نامعتبر است");
        if (!approved(record))
            return failure(1004, "احراز هویت متقاضی انجام نشده است");
        if (!record.profile[PRICE].equals("0") && !(StandInServer.paid()
                && StandInServer.text(f, "paymentId").equals(PaymentHandler.paymentId(record.trackingCode) + "-" + record.profile[PRICE])))
            return failure(1005, "هزینه صدور گواهی پرداخت نشده است");
        for (Issued old : issued.values())
            if (!old.revoked && old.nationalCode.equals(record.person[CODE]) && old.ca.equals(record.profile[CA]) && old.profile.equals(record.profile[PROFILE]))
                return failure(1001, "برای این متقاضی گواهی فعالی با این پروفایل صادر شده است");
        PublicKey key;
        try {
            JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(decode(StandInServer.text(f, "csr")));
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())))
                throw new IllegalArgumentException("signature");
            key = csr.getPublicKey();
        } catch (Exception e) {
            return failure(1002, "درخواست گواهی (CSR) نامعتبر است");
        }
        if (!(key instanceof RSAPublicKey) || ((RSAPublicKey) key).getModulus().bitLength() != Integer.parseInt(record.profile[KEY_LENGTH]))
            return failure(1006, "طول کلید با پروفایل گواهی همخوانی ندارد");
        String[] p = record.person;
        X500Name subject = new X500Name("L=" + p[CITY] + ",ST=" + p[CITY] + ",GIVENNAME=" + p[NAME] + ",SURNAME=" + p[FAMILY]
                + ",SERIALNUMBER=" + p[CODE] + ",CN=" + p[EN_NAME] + " " + p[EN_FAMILY] + " [Mobile Sign],O=Unaffiliated,C=IR");
        Instant now = Instant.now();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCertificate, new BigInteger(63, random).add(BigInteger.TWO),
                Date.from(now.minus(1, ChronoUnit.MINUTES)), Date.from(now.plus(365, ChronoUnit.DAYS)), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        Issued certificate = new Issued();
        certificate.certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())));
        certificate.ca = record.profile[CA];
        certificate.profile = record.profile[PROFILE];
        certificate.nationalCode = p[CODE];
        issued.put(certificate.certificate.getSerialNumber(), certificate);
        Map<String, Object> answer = success("گواهی صادر شد");
        answer.put("Certificate", Base64.getEncoder().encodeToString(certificate.certificate.getEncoded()));
        return answer;
    }

    /** Base64 (DER) or PEM text, blanks and line breaks allowed. */
    static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
    }

    /** One of the certificates this CA issued, from its text, or null. */
    Issued find(String text) {
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(decode(text)));
            Issued known = issued.get(certificate.getSerialNumber());
            return known != null && known.certificate.equals(certificate) ? known : null;
        } catch (Exception e) {
            return null;
        }
    }

    Map<String, Object> confirmReceipt(String text) {
        Issued certificate = find(text);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ResultCode", certificate != null && !certificate.revoked);
        answer.put("Description", certificate == null ? "گواهی یافت نشد" : certificate.revoked ? "گواهی ابطال شده است" : "دریافت گواهی ثبت شد");
        answer.put("Message", answer.get("Description"));
        answer.put("ErrorCode", certificate == null ? "1110" : certificate.revoked ? "1114" : "0");
        answer.put("ErrorMessage", certificate != null && !certificate.revoked ? "" : answer.get("Description"));
        if (certificate != null && !certificate.revoked)
            certificate.received = true;
        return answer;
    }

    synchronized Map<String, Object> revoke(String text) {
        Issued certificate = find(text);
        if (certificate == null)
            return failure(1110, "گواهی یافت نشد");
        if (certificate.revoked)
            return failure(1114, "گواهی قبلا ابطال شده است");
        certificate.revoked = true;
        return success("گواهی ابطال شد");
    }

    Map<String, Object> certificates(String ca, String nationalCode) throws Exception {
        List<String> list = new ArrayList<>();
        for (Issued certificate : issued.values())
            if (!certificate.revoked && certificate.ca.equals(ca) && certificate.nationalCode.equals(nationalCode))
                list.add(Base64.getEncoder().encodeToString(certificate.certificate.getEncoded()));
        Map<String, Object> answer = list.isEmpty() ? failure(1110, "گواهی فعالی یافت نشد") : success("");
        answer.put("CertList", list);
        return answer;
    }

    static Map<String, Object> success(String description) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("IsSuccess", true);
        answer.put("Description", description);
        answer.put("ErrorCode", 0);
        answer.put("ErrorMessage", "");
        return answer;
    }

    static Map<String, Object> failure(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("IsSuccess", false);
        answer.put("Description", message);
        answer.put("ErrorCode", code);
        answer.put("ErrorMessage", message);
        return answer;
    }
}
