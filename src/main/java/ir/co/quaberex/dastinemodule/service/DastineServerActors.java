/*
 * Turns one JSON text message from a WebSocket client into one JSON reply. handleMessage wraps
 * calculateResponse in a lazy RxJava Single that runs on the io scheduler and delivers its result
 * on the Android main thread. calculateResponse reads the command name and refuses every command
 * except SetConfig when the connection's config is present but not verified. Otherwise it
 * deserializes the whole message into the Request class matching the command, attaches the
 * connection and its ConnectionData, builds the matching Response from that request and serializes
 * it with the same Gson. The one shared instance must be created with init before getInstance
 * returns anything but null.
 */
package ir.co.quaberex.dastinemodule.service;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.co.quaberex.dastinemodule.model.AppConfig;
import ir.co.quaberex.dastinemodule.model.ConnectionData;
import ir.co.quaberex.dastinemodule.rpc.Base64ToUnicode;
import ir.co.quaberex.dastinemodule.rpc.ChangePIN;
import ir.co.quaberex.dastinemodule.rpc.CheckResult;
import ir.co.quaberex.dastinemodule.rpc.CheckToken;
import ir.co.quaberex.dastinemodule.rpc.CmsDecrypt;
import ir.co.quaberex.dastinemodule.rpc.CmsSign;
import ir.co.quaberex.dastinemodule.rpc.DastineIsAlive;
import ir.co.quaberex.dastinemodule.rpc.DastineRPC;
import ir.co.quaberex.dastinemodule.rpc.FindCertificateFromToken;
import ir.co.quaberex.dastinemodule.rpc.GenerateKeyPairAndCertificateRequestOnSelectedCertificate;
import ir.co.quaberex.dastinemodule.rpc.GetSelectedCertificate;
import ir.co.quaberex.dastinemodule.rpc.GetVersion;
import ir.co.quaberex.dastinemodule.rpc.ImportCertificateFromFileToToken;
import ir.co.quaberex.dastinemodule.rpc.ImportIssuedCertificate;
import ir.co.quaberex.dastinemodule.rpc.ImportIssuedCertificateOnSelectedCertificate;
import ir.co.quaberex.dastinemodule.rpc.ReadCustomField;
import ir.co.quaberex.dastinemodule.rpc.ReadExtendedPrintedData;
import ir.co.quaberex.dastinemodule.rpc.ReadFaceImage;
import ir.co.quaberex.dastinemodule.rpc.ReadFingerprintImage;
import ir.co.quaberex.dastinemodule.rpc.ReadIDinCardsSerialNumber;
import ir.co.quaberex.dastinemodule.rpc.ReadPrintedData;
import ir.co.quaberex.dastinemodule.rpc.ReadSerialNumber;
import ir.co.quaberex.dastinemodule.rpc.ReadSignatureImage;
import ir.co.quaberex.dastinemodule.rpc.ReadValidationData;
import ir.co.quaberex.dastinemodule.rpc.Reset;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromFileBySubject;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromFileByUI;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromTokenBySubject;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromTokenByUI;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromWindowsBySubject;
import ir.co.quaberex.dastinemodule.rpc.SelectCertificateFromWindowsByUI;
import ir.co.quaberex.dastinemodule.rpc.SetConfig;
import ir.co.quaberex.dastinemodule.rpc.SetIDinCard;
import ir.co.quaberex.dastinemodule.rpc.SetIDinCardIndexForIssuance;
import ir.co.quaberex.dastinemodule.rpc.SetTokenInsertEvent;
import ir.co.quaberex.dastinemodule.rpc.SetTokenRemoveEvent;
import ir.co.quaberex.dastinemodule.rpc.Sign;
import ir.co.quaberex.dastinemodule.rpc.UnblockPIN;
import ir.co.quaberex.dastinemodule.rpc.UnicodeToBase64;

import org.java_websocket.WebSocket;

/**
 * Final with a private constructor, so init is the only way to obtain an instance and no subclass
 * can add another path.
 */
public final class DastineServerActors {
    /**
     * Holds the single shared dispatcher; it stays null until the first init call, and both
     * accessors synchronize on the class so they see the same value.
     */
    private static DastineServerActors instance;
    /**
     * One Gson serves both directions: it maps incoming messages onto the Request classes and
     * turns the Response objects into the reply text, so its configuration decides which JSON
     * field names match on the way in and appear on the way out.
     */
    private final Gson gson;

    /**
     * Reached only from init, which stores the result in the static field; the Gson passed to the
     * first init call is kept for the life of the process.
     */
    private DastineServerActors(Gson gson) {
        this.gson = gson;
    }

    /**
     * Returns the reply as JSON text, or null when rpc is null or empty; every non-empty message
     * yields a reply string or throws, and the reply is chosen in three steps: the verification
     * gate, the per-command case, or the notSupported fallback.
     */
    private String calculateResponse(String rpc, WebSocket connection, ConnectionData connectionData) {
        // An empty or null message produces no reply at all rather than an error reply, so it
        // never reaches the parser below.
        if (rpc == null || rpc.length() == 0) {
            return null;
        }
        // reads the "command" field of the incoming JSON message
        String command = new JsonParser().parse(rpc).getAsJsonObject().get("command").getAsString();
        // The verification gate applies only when the connection has ConnectionData with a config;
        // with either of them null, every command goes straight to the switch.
        if (connectionData != null) {
            AppConfig appConfig = connectionData.config;
            // Example: with a config whose isVerify() is false, a "Sign" message gets the
            // invalidSignature("Sign") reply and no Request is built, while a "SetConfig" message
            // still reaches its case, so SetConfig stays available while verification fails.
            if (appConfig != null && !appConfig.isVerify() && !command.equals("SetConfig"))
                return gson.toJson(DastineRPC.invalidSignature(command));
        }
        // Matching is exact and case-sensitive, so "sign" falls to the default branch. Every case
        // repeats one order: deserialize the full message, attach connection and ConnectionData to
        // the request, construct the Response from that request, then stamp command, connection
        // and ConnectionData on the response before serializing.
        switch (command) {
            case "ChangePIN":
                // The whole message, not only the command field, is mapped onto the request, so
                // any other fields the client sent fill the request's matching fields; Gson
                // ignores unknown names and leaves absent ones at their defaults.
                ChangePIN.Request request = gson.fromJson(rpc, ChangePIN.Request.class);
                // Connection and ConnectionData are attached before the Response is constructed,
                // because the constructor receives this request and sees only what is on it at
                // that moment.
                request.setConnection(connection);
                request.setConnectionData(connectionData);
                // The Response is created from the request; the work for this command happens in
                // that constructor, before the reply is serialized below.
                ChangePIN.Response changePinResponse = new ChangePIN.Response(request);
                // The command name is stamped after construction with the same literal as the case
                // label, so the reply carries "command":"ChangePIN" and a client can pair it with
                // its request.
                changePinResponse.setCommand("ChangePIN");
                // The response also gets the connection and ConnectionData, matching what was
                // attached to the request.
                changePinResponse.setConnection(connection);
                changePinResponse.setConnectionData(connectionData);
                // Serialized with the shared Gson; whether the connection fields appear in the
                // text depends on how the Response class marks them for Gson.
                return gson.toJson(changePinResponse);
            case "UnblockPIN":
                // Same sequence as ChangePIN, with the UnblockPIN request and response types.
                UnblockPIN.Request request1 = gson.fromJson(rpc, UnblockPIN.Request.class);
                request1.setConnection(connection);
                request1.setConnectionData(connectionData);
                UnblockPIN.Response unblockPINResponse = new UnblockPIN.Response(request1);
                unblockPINResponse.setCommand("UnblockPIN");
                unblockPINResponse.setConnection(connection);
                unblockPINResponse.setConnectionData(connectionData);
                return gson.toJson(unblockPINResponse);
            case "DastineIsAlive":
                // Same sequence for DastineIsAlive; like every other case except SetConfig, it is
                // reached only when the verification gate above let the message through.
                DastineIsAlive.Request request2 = gson.fromJson(rpc, DastineIsAlive.Request.class);
                request2.setConnection(connection);
                request2.setConnectionData(connectionData);
                DastineIsAlive.Response dastineIsAliveResponse = new DastineIsAlive.Response(request2);
                dastineIsAliveResponse.setCommand("DastineIsAlive");
                dastineIsAliveResponse.setConnection(connection);
                dastineIsAliveResponse.setConnectionData(connectionData);
                return gson.toJson(dastineIsAliveResponse);
            // The only case reached while a present config reports isVerify() false, because the
            // gate explicitly exempts this command name.
            case "SetConfig":
                // Like every case, the request is parsed from the full message text, so the config
                // fields the client sent arrive on this request.
                SetConfig.Request request3 = gson.fromJson(rpc, SetConfig.Request.class);
                request3.setConnection(connection);
                request3.setConnectionData(connectionData);
                SetConfig.Response setConfigResponse = new SetConfig.Response(request3);
                setConfigResponse.setCommand("SetConfig");
                setConfigResponse.setConnection(connection);
                setConfigResponse.setConnectionData(connectionData);
                return gson.toJson(setConfigResponse);
            // The certificate selection cases for token, Windows store and file each follow the
            // same sequence and differ only in their Request and Response types.
            case "SelectCertificateFromTokenByUI":
                SelectCertificateFromTokenByUI.Request request4 = gson.fromJson(rpc, SelectCertificateFromTokenByUI.Request.class);
                request4.setConnection(connection);
                request4.setConnectionData(connectionData);
                SelectCertificateFromTokenByUI.Response selectCertificateFromTokenByUIResponse = new SelectCertificateFromTokenByUI.Response(request4);
                selectCertificateFromTokenByUIResponse.setCommand("SelectCertificateFromTokenByUI");
                selectCertificateFromTokenByUIResponse.setConnection(connection);
                selectCertificateFromTokenByUIResponse.setConnectionData(connectionData);
                return gson.toJson(selectCertificateFromTokenByUIResponse);
            case "SelectCertificateFromTokenBySubject":
                SelectCertificateFromTokenBySubject.Request request5 = gson.fromJson(rpc, SelectCertificateFromTokenBySubject.Request.class);
                request5.setConnection(connection);
                request5.setConnectionData(connectionData);
                SelectCertificateFromTokenBySubject.Response selectCertificateFromTokenBySubjectResponse = new SelectCertificateFromTokenBySubject.Response(request5);
                selectCertificateFromTokenBySubjectResponse.setCommand("SelectCertificateFromTokenBySubject");
                selectCertificateFromTokenBySubjectResponse.setConnection(connection);
                selectCertificateFromTokenBySubjectResponse.setConnectionData(connectionData);
                return gson.toJson(selectCertificateFromTokenBySubjectResponse);
            case "SelectCertificateFromWindowsByUI":
                SelectCertificateFromWindowsByUI.Request request6 = gson.fromJson(rpc, SelectCertificateFromWindowsByUI.Request.class);
                request6.setConnection(connection);
                request6.setConnectionData(connectionData);
                SelectCertificateFromWindowsByUI.Response selectCertificateFromWindowsByUIResponse = new SelectCertificateFromWindowsByUI.Response(request6);
                selectCertificateFromWindowsByUIResponse.setCommand("SelectCertificateFromWindowsByUI");
                selectCertificateFromWindowsByUIResponse.setConnection(connection);
                selectCertificateFromWindowsByUIResponse.setConnectionData(connectionData);
                return gson.toJson(selectCertificateFromWindowsByUIResponse);
            case "SelectCertificateFromWindowsBySubject":
                SelectCertificateFromWindowsBySubject.Request request7 = gson.fromJson(rpc, SelectCertificateFromWindowsBySubject.Request.class);
                request7.setConnection(connection);
                request7.setConnectionData(connectionData);
                SelectCertificateFromWindowsBySubject.Response selectCertificateFromWindowsBySubjectResponse = new SelectCertificateFromWindowsBySubject.Response(request7);
                selectCertificateFromWindowsBySubjectResponse.setCommand("SelectCertificateFromWindowsBySubject");
                selectCertificateFromWindowsBySubjectResponse.setConnection(connection);
                selectCertificateFromWindowsBySubjectResponse.setConnectionData(connectionData);
                return gson.toJson(selectCertificateFromWindowsBySubjectResponse);
            // Same sequence for ImportCertificateFromFileToToken; the literal passed to setCommand
            // must stay equal to the case label or the reply names a different command than the
            // one the client sent.
            case "ImportCertificateFromFileToToken":
                ImportCertificateFromFileToToken.Request request8 = gson.fromJson(rpc, ImportCertificateFromFileToToken.Request.class);
                request8.setConnection(connection);
                request8.setConnectionData(connectionData);
                ImportCertificateFromFileToToken.Response importCertificateFromFileToTokenResponse = new ImportCertificateFromFileToToken.Response(request8);
                importCertificateFromFileToTokenResponse.setCommand("ImportCertificateFromFileToToken");
                importCertificateFromFileToTokenResponse.setConnection(connection);
                importCertificateFromFileToTokenResponse.setConnectionData(connectionData);
                return gson.toJson(importCertificateFromFileToTokenResponse);
            case "FindCertificateFromToken":
                FindCertificateFromToken.Request request9 = gson.fromJson(rpc, FindCertificateFromToken.Request.class);
                request9.setConnection(connection);
                request9.setConnectionData(connectionData);
                FindCertificateFromToken.Response findCertificateFromTokenResponse = new FindCertificateFromToken.Response(request9);
                findCertificateFromTokenResponse.setCommand("FindCertificateFromToken");
                findCertificateFromTokenResponse.setConnection(connection);
                findCertificateFromTokenResponse.setConnectionData(connectionData);
                return gson.toJson(findCertificateFromTokenResponse);
            // Same sequence for the key pair and certificate request command; its long type name
            // is used unchanged for both request and response.
            case "GenerateKeyPairAndCertificateRequestOnSelectedCertificate":
                GenerateKeyPairAndCertificateRequestOnSelectedCertificate.Request request10 = gson.fromJson(rpc, GenerateKeyPairAndCertificateRequestOnSelectedCertificate.Request.class);
                request10.setConnection(connection);
                request10.setConnectionData(connectionData);
                GenerateKeyPairAndCertificateRequestOnSelectedCertificate.Response generateKeyPairAndCertificateRequestOnSelectedCertificateResponse = new GenerateKeyPairAndCertificateRequestOnSelectedCertificate.Response(request10);
                generateKeyPairAndCertificateRequestOnSelectedCertificateResponse.setCommand("GenerateKeyPairAndCertificateRequestOnSelectedCertificate");
                generateKeyPairAndCertificateRequestOnSelectedCertificateResponse.setConnection(connection);
                generateKeyPairAndCertificateRequestOnSelectedCertificateResponse.setConnectionData(connectionData);
                return gson.toJson(generateKeyPairAndCertificateRequestOnSelectedCertificateResponse);
            // CheckToken and CheckResult each follow the same sequence with their own Request and
            // Response types.
            case "CheckToken":
                CheckToken.Request request11 = gson.fromJson(rpc, CheckToken.Request.class);
                request11.setConnection(connection);
                request11.setConnectionData(connectionData);
                CheckToken.Response checkTokenResponse = new CheckToken.Response(request11);
                checkTokenResponse.setCommand("CheckToken");
                checkTokenResponse.setConnection(connection);
                checkTokenResponse.setConnectionData(connectionData);
                return gson.toJson(checkTokenResponse);
            case "CheckResult":
                CheckResult.Request request12 = gson.fromJson(rpc, CheckResult.Request.class);
                request12.setConnection(connection);
                request12.setConnectionData(connectionData);
                CheckResult.Response checkResultResponse = new CheckResult.Response(request12);
                checkResultResponse.setCommand("CheckResult");
                checkResultResponse.setConnection(connection);
                checkResultResponse.setConnectionData(connectionData);
                return gson.toJson(checkResultResponse);
            // GetVersion is dispatched like the rest; nothing here exempts it from the
            // verification gate, so with an unverified config it gets the invalidSignature reply.
            case "GetVersion":
                GetVersion.Request request13 = gson.fromJson(rpc, GetVersion.Request.class);
                request13.setConnection(connection);
                request13.setConnectionData(connectionData);
                GetVersion.Response getVersionResponse = new GetVersion.Response(request13);
                getVersionResponse.setCommand("GetVersion");
                getVersionResponse.setConnection(connection);
                getVersionResponse.setConnectionData(connectionData);
                return gson.toJson(getVersionResponse);
            // The two ImportIssuedCertificate variants are separate cases with separate types; a
            // message is matched by its full command string only.
            case "ImportIssuedCertificate":
                ImportIssuedCertificate.Request request14 = gson.fromJson(rpc, ImportIssuedCertificate.Request.class);
                request14.setConnection(connection);
                request14.setConnectionData(connectionData);
                ImportIssuedCertificate.Response importIssuedCertificateResponse = new ImportIssuedCertificate.Response(request14);
                importIssuedCertificateResponse.setCommand("ImportIssuedCertificate");
                importIssuedCertificateResponse.setConnection(connection);
                importIssuedCertificateResponse.setConnectionData(connectionData);
                return gson.toJson(importIssuedCertificateResponse);
            case "ImportIssuedCertificateOnSelectedCertificate":
                ImportIssuedCertificateOnSelectedCertificate.Request request15 = gson.fromJson(rpc, ImportIssuedCertificateOnSelectedCertificate.Request.class);
                request15.setConnection(connection);
                request15.setConnectionData(connectionData);
                ImportIssuedCertificateOnSelectedCertificate.Response importIssuedCertificateOnSelectedCertificateResponse = new ImportIssuedCertificateOnSelectedCertificate.Response(request15);
                importIssuedCertificateOnSelectedCertificateResponse.setCommand("ImportIssuedCertificateOnSelectedCertificate");
                importIssuedCertificateOnSelectedCertificateResponse.setConnection(connection);
                importIssuedCertificateOnSelectedCertificateResponse.setConnectionData(connectionData);
                return gson.toJson(importIssuedCertificateOnSelectedCertificateResponse);
            // Base64ToUnicode and UnicodeToBase64 go through the same request and response
            // sequence as the token commands.
            case "Base64ToUnicode":
                Base64ToUnicode.Request request16 = gson.fromJson(rpc, Base64ToUnicode.Request.class);
                request16.setConnection(connection);
                request16.setConnectionData(connectionData);
                Base64ToUnicode.Response base64ToUnicodeResponse = new Base64ToUnicode.Response(request16);
                base64ToUnicodeResponse.setCommand("Base64ToUnicode");
                base64ToUnicodeResponse.setConnection(connection);
                base64ToUnicodeResponse.setConnectionData(connectionData);
                return gson.toJson(base64ToUnicodeResponse);
            case "UnicodeToBase64":
                UnicodeToBase64.Request request17 = gson.fromJson(rpc, UnicodeToBase64.Request.class);
                request17.setConnection(connection);
                request17.setConnectionData(connectionData);
                UnicodeToBase64.Response unicodeToBase64Response = new UnicodeToBase64.Response(request17);
                unicodeToBase64Response.setCommand("UnicodeToBase64");
                unicodeToBase64Response.setConnection(connection);
                unicodeToBase64Response.setConnectionData(connectionData);
                return gson.toJson(unicodeToBase64Response);
            // CmsDecrypt and CmsSign follow the same sequence; each reply carries its own command
            // literal.
            case "CmsDecrypt":
                CmsDecrypt.Request request18 = gson.fromJson(rpc, CmsDecrypt.Request.class);
                request18.setConnection(connection);
                request18.setConnectionData(connectionData);
                CmsDecrypt.Response cmsDecryptResponse = new CmsDecrypt.Response(request18);
                cmsDecryptResponse.setCommand("CmsDecrypt");
                cmsDecryptResponse.setConnection(connection);
                cmsDecryptResponse.setConnectionData(connectionData);
                return gson.toJson(cmsDecryptResponse);
            case "CmsSign":
                CmsSign.Request request19 = gson.fromJson(rpc, CmsSign.Request.class);
                request19.setConnection(connection);
                request19.setConnectionData(connectionData);
                CmsSign.Response cmsSignResponse = new CmsSign.Response(request19);
                cmsSignResponse.setCommand("CmsSign");
                cmsSignResponse.setConnection(connection);
                cmsSignResponse.setConnectionData(connectionData);
                return gson.toJson(cmsSignResponse);
            // Same sequence for GetSelectedCertificate.
            case "GetSelectedCertificate":
                GetSelectedCertificate.Request request25 = gson.fromJson(rpc, GetSelectedCertificate.Request.class);
                request25.setConnection(connection);
                request25.setConnectionData(connectionData);
                GetSelectedCertificate.Response getSelectedCertificateResponse = new GetSelectedCertificate.Response(request25);
                getSelectedCertificateResponse.setCommand("GetSelectedCertificate");
                getSelectedCertificateResponse.setConnection(connection);
                getSelectedCertificateResponse.setConnectionData(connectionData);
                return gson.toJson(getSelectedCertificateResponse);
            // Same sequence for Sign, which with an unverified config is turned away by the gate
            // before this point.
            case "Sign":
                Sign.Request request26 = gson.fromJson(rpc, Sign.Request.class);
                request26.setConnection(connection);
                request26.setConnectionData(connectionData);
                Sign.Response signResponse = new Sign.Response(request26);
                signResponse.setCommand("Sign");
                signResponse.setConnection(connection);
                signResponse.setConnectionData(connectionData);
                return gson.toJson(signResponse);
            // Each card data reader case from here through ReadFingerprintImage follows the same
            // sequence with its own Request and Response types.
            case "ReadSerialNumber":
                ReadSerialNumber.Request request29 = gson.fromJson(rpc, ReadSerialNumber.Request.class);
                request29.setConnection(connection);
                request29.setConnectionData(connectionData);
                ReadSerialNumber.Response readSerialNumberResponse = new ReadSerialNumber.Response(request29);
                readSerialNumberResponse.setCommand("ReadSerialNumber");
                readSerialNumberResponse.setConnection(connection);
                readSerialNumberResponse.setConnectionData(connectionData);
                return gson.toJson(readSerialNumberResponse);
            case "ReadPrintedData":
                ReadPrintedData.Request request30 = gson.fromJson(rpc, ReadPrintedData.Request.class);
                request30.setConnection(connection);
                request30.setConnectionData(connectionData);
                ReadPrintedData.Response readPrintedDataResponse = new ReadPrintedData.Response(request30);
                readPrintedDataResponse.setCommand("ReadPrintedData");
                readPrintedDataResponse.setConnection(connection);
                readPrintedDataResponse.setConnectionData(connectionData);
                return gson.toJson(readPrintedDataResponse);
            case "ReadValidationData":
                ReadValidationData.Request request31 = gson.fromJson(rpc, ReadValidationData.Request.class);
                request31.setConnection(connection);
                request31.setConnectionData(connectionData);
                ReadValidationData.Response readValidationDataResponse = new ReadValidationData.Response(request31);
                readValidationDataResponse.setCommand("ReadValidationData");
                readValidationDataResponse.setConnection(connection);
                readValidationDataResponse.setConnectionData(connectionData);
                return gson.toJson(readValidationDataResponse);
            case "ReadExtendedPrintedData":
                ReadExtendedPrintedData.Request request32 = gson.fromJson(rpc, ReadExtendedPrintedData.Request.class);
                request32.setConnection(connection);
                request32.setConnectionData(connectionData);
                ReadExtendedPrintedData.Response readExtendedPrintedDataResponse = new ReadExtendedPrintedData.Response(request32);
                readExtendedPrintedDataResponse.setCommand("ReadExtendedPrintedData");
                readExtendedPrintedDataResponse.setConnection(connection);
                readExtendedPrintedDataResponse.setConnectionData(connectionData);
                return gson.toJson(readExtendedPrintedDataResponse);
            // Same sequence for ReadCustomField; any extra fields in the message reach the request
            // through the full-message deserialization.
            case "ReadCustomField":
                ReadCustomField.Request request33 = gson.fromJson(rpc, ReadCustomField.Request.class);
                request33.setConnection(connection);
                request33.setConnectionData(connectionData);
                ReadCustomField.Response readCustomFieldResponse = new ReadCustomField.Response(request33);
                readCustomFieldResponse.setCommand("ReadCustomField");
                readCustomFieldResponse.setConnection(connection);
                readCustomFieldResponse.setConnectionData(connectionData);
                return gson.toJson(readCustomFieldResponse);
            case "ReadSignatureImage":
                ReadSignatureImage.Request request34 = gson.fromJson(rpc, ReadSignatureImage.Request.class);
                request34.setConnection(connection);
                request34.setConnectionData(connectionData);
                ReadSignatureImage.Response readSignatureImageResponse = new ReadSignatureImage.Response(request34);
                readSignatureImageResponse.setCommand("ReadSignatureImage");
                readSignatureImageResponse.setConnection(connection);
                readSignatureImageResponse.setConnectionData(connectionData);
                return gson.toJson(readSignatureImageResponse);
            // Same sequence for ReadIDinCardsSerialNumber.
            case "ReadIDinCardsSerialNumber":
                ReadIDinCardsSerialNumber.Request request35 = gson.fromJson(rpc, ReadIDinCardsSerialNumber.Request.class);
                request35.setConnection(connection);
                request35.setConnectionData(connectionData);
                ReadIDinCardsSerialNumber.Response readIDinCardsSerialNumberResponse = new ReadIDinCardsSerialNumber.Response(request35);
                readIDinCardsSerialNumberResponse.setCommand("ReadIDinCardsSerialNumber");
                readIDinCardsSerialNumberResponse.setConnection(connection);
                readIDinCardsSerialNumberResponse.setConnectionData(connectionData);
                return gson.toJson(readIDinCardsSerialNumberResponse);
            case "ReadFaceImage":
                ReadFaceImage.Request request36 = gson.fromJson(rpc, ReadFaceImage.Request.class);
                request36.setConnection(connection);
                request36.setConnectionData(connectionData);
                ReadFaceImage.Response readFaceImageResponse = new ReadFaceImage.Response(request36);
                readFaceImageResponse.setCommand("ReadFaceImage");
                readFaceImageResponse.setConnection(connection);
                readFaceImageResponse.setConnectionData(connectionData);
                return gson.toJson(readFaceImageResponse);
            case "ReadFingerprintImage":
                ReadFingerprintImage.Request request37 = gson.fromJson(rpc, ReadFingerprintImage.Request.class);
                request37.setConnection(connection);
                request37.setConnectionData(connectionData);
                ReadFingerprintImage.Response readFingerprintImageResponse = new ReadFingerprintImage.Response(request37);
                readFingerprintImageResponse.setCommand("ReadFingerprintImage");
                readFingerprintImageResponse.setConnection(connection);
                readFingerprintImageResponse.setConnectionData(connectionData);
                return gson.toJson(readFingerprintImageResponse);
            // File based certificate selection, by UI or by subject, follows the same sequence as
            // the token and Windows variants above.
            case "SelectCertificateFromFileByUI":
                SelectCertificateFromFileByUI.Request request38 = gson.fromJson(rpc, SelectCertificateFromFileByUI.Request.class);
                request38.setConnection(connection);
                request38.setConnectionData(connectionData);
                SelectCertificateFromFileByUI.Response selectCertificateFromFileByUIResponse = new SelectCertificateFromFileByUI.Response(request38);
                selectCertificateFromFileByUIResponse.setCommand("SelectCertificateFromFileByUI");
                selectCertificateFromFileByUIResponse.setConnection(connection);
                selectCertificateFromFileByUIResponse.setConnectionData(connectionData);
                return gson.toJson(selectCertificateFromFileByUIResponse);
            case "SelectCertificateFromFileBySubject":
                SelectCertificateFromFileBySubject.Request request39 = gson.fromJson(rpc, SelectCertificateFromFileBySubject.Request.class);
                request39.setConnection(connection);
                request39.setConnectionData(connectionData);
                SelectCertificateFromFileBySubject.Response selectCertificateFromFileBySubjectResponse = new SelectCertificateFromFileBySubject.Response(request39);
                selectCertificateFromFileBySubjectResponse.setCommand("SelectCertificateFromFileBySubject");
                selectCertificateFromFileBySubjectResponse.setConnection(connection);
                selectCertificateFromFileBySubjectResponse.setConnectionData(connectionData);
                return gson.toJson(selectCertificateFromFileBySubjectResponse);
            // SetTokenInsertEvent and SetTokenRemoveEvent are dispatched like the others and still
            // return one immediate reply per message from calculateResponse.
            case "SetTokenInsertEvent":
                SetTokenInsertEvent.Request request41 = gson.fromJson(rpc, SetTokenInsertEvent.Request.class);
                request41.setConnection(connection);
                request41.setConnectionData(connectionData);
                SetTokenInsertEvent.Response setTokenInsertEventResponse = new SetTokenInsertEvent.Response(request41);
                setTokenInsertEventResponse.setCommand("SetTokenInsertEvent");
                setTokenInsertEventResponse.setConnection(connection);
                setTokenInsertEventResponse.setConnectionData(connectionData);
                return gson.toJson(setTokenInsertEventResponse);
            case "SetTokenRemoveEvent":
                SetTokenRemoveEvent.Request request42 = gson.fromJson(rpc, SetTokenRemoveEvent.Request.class);
                request42.setConnection(connection);
                request42.setConnectionData(connectionData);
                SetTokenRemoveEvent.Response setTokenRemoveEventResponse = new SetTokenRemoveEvent.Response(request42);
                setTokenRemoveEventResponse.setCommand("SetTokenRemoveEvent");
                setTokenRemoveEventResponse.setConnection(connection);
                setTokenRemoveEventResponse.setConnectionData(connectionData);
                return gson.toJson(setTokenRemoveEventResponse);
            // SetIDinCardIndexForIssuance and SetIDinCard each follow the same sequence with their
            // own types.
            case "SetIDinCardIndexForIssuance":
                SetIDinCardIndexForIssuance.Request request44 = gson.fromJson(rpc, SetIDinCardIndexForIssuance.Request.class);
                request44.setConnection(connection);
                request44.setConnectionData(connectionData);
                SetIDinCardIndexForIssuance.Response setIDinCardIndexForIssuanceResponse = new SetIDinCardIndexForIssuance.Response(request44);
                setIDinCardIndexForIssuanceResponse.setCommand("SetIDinCardIndexForIssuance");
                setIDinCardIndexForIssuanceResponse.setConnection(connection);
                setIDinCardIndexForIssuanceResponse.setConnectionData(connectionData);
                return gson.toJson(setIDinCardIndexForIssuanceResponse);
            case "SetIDinCard":
                SetIDinCard.Request request45 = gson.fromJson(rpc, SetIDinCard.Request.class);
                request45.setConnection(connection);
                request45.setConnectionData(connectionData);
                SetIDinCard.Response setIDinCardResponse = new SetIDinCard.Response(request45);
                setIDinCardResponse.setCommand("SetIDinCard");
                setIDinCardResponse.setConnection(connection);
                setIDinCardResponse.setConnectionData(connectionData);
                return gson.toJson(setIDinCardResponse);
            // Reset is the last named case and follows the same sequence; adding a command means
            // adding a case here with the same five steps and a matching literal.
            case "Reset":
                Reset.Request request46 = gson.fromJson(rpc, Reset.Request.class);
                request46.setConnection(connection);
                request46.setConnectionData(connectionData);
                Reset.Response resetResponse = new Reset.Response(request46);
                resetResponse.setCommand("Reset");
                resetResponse.setConnection(connection);
                resetResponse.setConnectionData(connectionData);
                return gson.toJson(resetResponse);
            // Any command with no case, including a known name in different letter case, gets the
            // notSupported reply for that exact string, for example notSupported("sign").
            default:
                return gson.toJson(DastineRPC.notSupported(command));
        }
    }


    /**
     * Returns null until init has run once; callers that may run before initialization must handle
     * that.
     */
    public static synchronized DastineServerActors getInstance() {
        return instance;
    }

    /**
     * Creates the instance on the first call only. A later call with a different Gson returns the
     * existing instance and drops its argument, so the first Gson passed stays in use.
     */
    public static synchronized DastineServerActors init(final Gson gson) {
        if (instance == null) {
            instance = new DastineServerActors(gson);
        }
        return instance;
    }

    /**
     * Builds a lazy Single: nothing is parsed until it is subscribed, and each subscription runs
     * calculateResponse again on the same arguments.
     */
    public Single<String> handleMessage(
            final String rpc,
            final WebSocket connection,
            final ConnectionData connectionData
    ) {
        // The work runs on the io scheduler and the result is delivered on the Android main
        // thread; a thrown exception reaches subscribers as an error, and because an RxJava 2
        // Single cannot emit null, an empty or null rpc also ends in an error rather than a value.
        return Single.fromCallable(() -> calculateResponse(rpc, connection, connectionData)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
