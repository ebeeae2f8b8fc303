package ir.co.quaberex.dastinemodule.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;


import ir.co.quaberex.dastinelib.Crypto;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class AppConfig {

    public static WeakReference<AppConfig> latestConfig=new WeakReference<>(null);

    private static void parse(Object object, String xmlString) {

        try {
            Document document = Jsoup.parse(xmlString, "", Parser.xmlParser());
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();

            Class clazz = object.getClass();
            for (Field field : clazz.getDeclaredFields()) {
                SerializedName stringTagName = field.getAnnotation(SerializedName.class);
                if (stringTagName != null) {
                    ArrayList<Element> elements = document.getElementsByTag(stringTagName.value());
                    if (elements != null) {
                        for (Element element : elements) {
                            try {
                                if (field.getType().equals(String.class)) {
                                    field.set(object, element.text());
                                } else if (field.getType().equals(DedicatedConfig.class)) {
                                    field.set(object, new DedicatedConfig(
                                            new String(org.bouncycastle.util.encoders.Base64.decode(
                                                    element.text()), Charset.forName("UTF-8")
                                            ).replaceAll("\\u0000", ""))
                                    );
                                } else {
                                    field.set(object, gson.fromJson(element.text(), field.getType()));
                                }
                                if (field.get(object) != null) {
                                    break;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }

                }
            }
        } catch (Throwable ignored){}
    }

    @SerializedName("DedicatedConfig")
    private DedicatedConfig dedicatedConfig;

    @SerializedName("CACertificate")
    private String cACertificate;

    @SerializedName("Signature")
    private String signature;

    @SerializedName("PINEntryPolicy")
    private String pinEntryPolicy;

    @SerializedName("PINCachePolicy")
    private String pinCachePolicy;

    @SerializedName("DefaultCertificate")
    private boolean defaultCertificate;

    @SerializedName("PINWindowTimeout")
    private int pinWindowTimeout; // Second

    @SerializedName("SupportedTokens")
    private String supportedTokens;

    @SerializedName("SupportedSecureCards")
    private String supportedSecureCards;

    @SerializedName("hostDownloadLinkAndroid")
    private String downloadLink;

    private String toBeSigned;

    private boolean isVerify = false;

    public AppConfig(){
        pinEntryPolicy = "LOW_SECURE";
        pinCachePolicy = "ALLWAYS";
        defaultCertificate = false;
        pinWindowTimeout = 20;
        isVerify = true;
    }

    public boolean checkAppUpdate(){
        return false;
    }

    public DedicatedConfig getDedicatedConfig() {
        return dedicatedConfig;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public boolean shouldCachePin(){
        if (pinCachePolicy == null) {
            return false;
        }
        String u = pinCachePolicy.toUpperCase();
        return u.equals("ALLWAYS") || u.equals("ALWAYS");
    }

    public String getDownloadApkLink(){
        return getDownloadLink().endsWith("/")?getDownloadLink()+"dastine.apk":getDownloadLink()+"/dastine.apk";
    }

    public String getDownloadVersionLink(){
        return getDownloadLink().endsWith("/")?getDownloadLink()+"version.txt":getDownloadLink()+"/version.txt";
    }

    public static class DedicatedConfig {

        boolean isVerify = false;

        @SerializedName("Logo")
        String logo;

        @SerializedName("PublicKey")
        String publicKey;

        @SerializedName("AdminSignature")
        String adminSignature;

        @SerializedName("AdminConfig")
        String adminConfig;

        String adminToBeSigned;

        public DedicatedConfig(String str){
            parse(this, str);

            adminToBeSigned = str.substring(str.indexOf("<AdminConfig>") + "<AdminConfig>".length(), str.indexOf("<AdminSignature>"));

            try {
                isVerify = Crypto.verifyConfig(Crypto.unicodeToBase64(adminToBeSigned), adminSignature, "MIGJAoGBAJINbXPLtrzjZlG6lOCCvX4K5pk7ncxOyywCwMUcqgKy8uQ9iV6yeQsAHong/M3AmYPk3xSiK3135w9qxYKxPvMLBc9U4prsCnFoJy+oB6WamNnAiizVxRjEtqyE1vkW/pTVJuoo0FZer4hyP7PO1+tT4GeK19x7c3bV+uaUBdXlAgMBAAE=")
                            || Crypto.verifyConfig(Crypto.unicodeToBase64(adminToBeSigned), adminSignature, "MIGJAoGBAJhguYeDX/TF4RJ+goOL/Okx4Emmb21FDDv8OEeZZgQikImBPv1YmY/dc+4RHrpdEPwKZlmlVSOmEQRru8Ke5Dy1dSxohssmpnKym1ORXdR5UIviK2p53jW1gBFcrkoXSh7kLpIAcw3sd2utmC45/l9cD3UKa3sdf4yncknRhigfAgMBAAE=");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public Bitmap getLogoBitmap() {
            byte[] decodedString = Base64.decode(logo, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
    }

    public AppConfig(String xmlConfig){
        parse(this, xmlConfig);

        toBeSigned = xmlConfig.substring(xmlConfig.indexOf("<Configuration>") + "<Configuration>".length(), xmlConfig.indexOf("<Signature>"));

        try {
            isVerify = dedicatedConfig.isVerify && Crypto.verifyConfig(Crypto.unicodeToBase64(toBeSigned), signature, dedicatedConfig.publicKey);
        }catch (Exception e){
            e.printStackTrace();
        }
        latestConfig = new WeakReference<>(this);
    }

    public boolean isDefaultCertificate() {
        return defaultCertificate;
    }

    public boolean isVerify() {
        return isVerify;
    }

    public int getPinWindowTimeout() {
        return pinWindowTimeout;
    }

    public String getPinEntryPolicy() {
        return pinEntryPolicy;
    }

    public String getPinCachePolicy() {
        return pinCachePolicy;
    }
}
