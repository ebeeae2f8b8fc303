/*
 * Connects a TCP peer to a card-command processor. One constructor connects out to a host, and the
 * other listens on a port in a background thread whose accepted connections are each served by
 * conRun. conRun reads length-prefixed frames, answers single-byte control codes with fixed
 * replies, installs an AES session key delivered under RSA, and AES-decrypts all other frames
 * before handing them to gids.processCommand. Replies go back through the shared PrintWriter as
 * hex text lines, encrypted with key and iv or sent as given. Connection state reaches the
 * caller's Handler as ConnectionEvent codes, and a Timer keeps posting FAILD unless incoming
 * traffic resets it.
 */
package connection;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;
import android.view.View;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import prirobex.GidsApplet;
import prirobex.ApduCommand;
import prirobex.NfcCardReader;
import prirobex.ApduUtil;
import prirobex.ConnectionEvent;
import org.apache.commons.lang3.StringUtils;

public class TCPClient {

    /**
     * Alias of the RSA entry in the Android keystore that getDecPrivate and getEncPublic look up.
     */
    public static final String MASTER_ALIAS = "RSA_MASTER";
    /**
     * Besides being the default port, conRun's error handling checks it: when the listening socket
     * is on this port, any exception ends the session.
     */
    public final static int USB_PORT = 51361;

    public String serverIp = "192.168.137.168";
    public int port = USB_PORT;
    public Handler handler;
    Timer timer;
    TimerTask timerTask;
    /**
     * Watchdog timing in milliseconds: the first FAILD comes 5000 ms after scheduling, then one
     * every 4000 ms until the task is replaced or the timer is cancelled.
     */
    private int TIMER_DELAY = 5000;
    private int TIMER_PERRIOD = 4000;
    /**
     * Both flags are volatile so that stopClient, called from another thread, is seen by the
     * conRun and ServerThread loops.
     */
    private volatile boolean mRun = false;
    private volatile boolean serverRun = false;
    private PrintWriter out = null;
    public GidsApplet gids;
    private String serverMessage;
    private NfcCardReader cardChannel;
    Socket socket;
    private ServerSocket serverSocket;
    InputStream is;
    /**
     * key and iv encrypt outgoing replies in sendMessage(String), and the -6 handshake in conRun
     * replaces them; sessionKey is set only when that handshake delivers a 32-byte key.
     */
    private byte[] key;
    private byte[] iv;
    private byte[] sessionKey;
    SecretKey secretKey;
    CountDownTimer connectionTimer;
    private BufferedReader in = null;
    boolean connectionFlag = true;
    Thread serverThread = null;
    final int BROADCAST_PORT = 51360;
    private Messenger messenger;
    /**
     * Last encrypted hex string produced by sendMessage(String); dastineConnection clears it and
     * then polls it for a reply.
     */
    private String result = null;
    private Context appContext;


    /**
     * Connects synchronously while being constructed and reports SUCCESS or FAILD; it does not
     * start conRun, so the caller must run the read loop.
     */
    public TCPClient(Context context,String serverIP,int port , Handler handler, byte[] key, byte[] iv) {
        this.appContext = context;
        this.serverIp = serverIP;
        this.port = port;
        cardChannel = new NfcCardReader();
        this.handler = handler;
        this.key = key;
        this.iv = iv;
        try {
            InetAddress serverAddr = InetAddress.getByName(serverIp);
            socket = new Socket(serverAddr, port);
            sendHandleMessage(ConnectionEvent.SUCCESS.getCode());
        } catch (Exception e) {
            sendHandleMessage(ConnectionEvent.FAILD.getCode());
        }
    }

    /**
     * Same as the context constructor, but a failed connection posts no event and leaves socket
     * null.
     */
    public TCPClient(String serverIP,int port , Handler handler, byte[] key, byte[] iv) {
        this.serverIp = serverIP;
        this.port = port;
        cardChannel = new NfcCardReader();
        this.handler = handler;
        this.key = key;
        this.iv = iv;
        try {
            InetAddress serverAddr = InetAddress.getByName(serverIp);
            socket = new Socket(serverAddr, port);
            sendHandleMessage(ConnectionEvent.SUCCESS.getCode());
        } catch (Exception e) {
        }
    }

    /**
     * Starts the listening thread first and only then obtains the GidsApplet instance bound to
     * this client.
     */
    public TCPClient(Context context, int port, Handler handler, byte[] key, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, IOException {
        this.port = port;
        cardChannel = new NfcCardReader();
        this.handler = handler;
        this.key = key;
        this.iv = iv;
        serverThread = new Thread(new ServerThread());
        serverThread.start();
        gids = GidsApplet.getInstance(this,context);
    }

    /**
     * Serves one connection at a time: accept, start the watchdog, report SUCCESS, run conRun
     * until it returns, close the socket, then accept again. If binding fails, serverRun is false
     * and the loop is skipped, while an IOException from accept or close posts FAILD and the loop
     * continues.
     */
    class ServerThread implements Runnable{
        @Override
        public void run() {
            serverRun = true;
            try {
                serverSocket = new ServerSocket(port);
                String createdLog = "Server created on port: " + port;
            } catch (IOException e) {
                serverRun = false;
                String failedLog = "Server failed: " + e.getMessage();
                e.printStackTrace();
            }
            while(serverRun) {
                try {
                    socket = serverSocket.accept();
                    timerStart();
                    sendHandleMessage(ConnectionEvent.SUCCESS.getCode());
                    conRun();
                    socket.close();
                }catch (IOException e){
                    sendHandleMessage(ConnectionEvent.FAILD.getCode());
                }

            }
        }
    }

    /**
     * Passes the NFC intent to the card reader and returns its result unchanged.
     */
    public boolean resolveNFCIntent(Intent intent) {
          return cardChannel.connectFromIntent(intent);
    }

    //Run forever
    public void conRun() {
        byte[] message;
        byte[] receivedMSG;
        byte[] decryptSignedMessage;

        // stopClient clears this flag; the loop notices only once the current read finishes or
        // fails.
        mRun = true;
        try {
            //send the message to the server
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            //receive the message which the server sends back
            is = socket.getInputStream();
            //in this while the client listens for the messages sent by the server
            while (mRun) {
                try {
                    int messageLength;
                    // 4-byte little-endian length prefix
                    byte[] lengthBytes = readMessage(is, 4);
                    // Little-endian: the bytes 05 00 00 00 give 5. A top byte with its high bit
                    // set gives a negative length, which readMessage rejects with an IOException
                    // that ends the session.
                    messageLength = ((lengthBytes[3]&0xff)<<24 | (lengthBytes[2]&0xff)<<16 | (lengthBytes[1]&0xff)<<8 | lengthBytes[0]&0xff);
                    // Only non-empty frames restart the watchdog, so a peer sending zero-length
                    // frames still lets FAILD fire.
                    if (messageLength > 0) {
                        resetTimer();
                    }
                    receivedMSG = readMessage(is, messageLength);
                    sendHandleMessage(ConnectionEvent.APDU_SENT.getCode());
                    String receivedLog = "<< " + ApduUtil.toHex(receivedMSG);
                    // serverMessage holds the text form only while this frame is handled and is
                    // cleared after it.
                    serverMessage = new String(receivedMSG, 0, messageLength);

                    // Single-byte control codes are tested in this order, and their replies go out
                    // unencrypted through the two-argument sendMessage.
                    if (receivedMSG.length == 1 && receivedMSG[0] == -1 ) {
                        connectionFlag = true;
                        sendHandleMessage(ConnectionEvent.CARD_INSERTED.getCode());
                        // The -1 reply is a fixed hex string sent as plain text.
                        sendMessage("3B7A1800010000006d4b6579" + "4f6e65",false);
                    }
                    else if (receivedMSG.length == 1 && receivedMSG[0] == -2){
                        sendHandleMessage(ConnectionEvent.FAILD.getCode());
                    }
                    else if(receivedMSG.length == 1 && receivedMSG[0] == -3 ){
                        sendMessage("mKeyOne-1.0-" + "1",false);
                    }
                    else if(receivedMSG.length == 1 && receivedMSG[0] == -5 ){
                        // The -5 reply is the keystore public key's standard encoding as hex; if
                        // the key is absent, getEncPublic returns null and the inner catch takes
                        // the resulting exception.
                        message = getEncPublic().getEncoded();
                        sendMessage(ApduUtil.toHex(message),false);
                    }

                    else if(receivedMSG[0] == -6 && messageLength == 129) {
                        PrivateKey decPrivate = getDecPrivate();
                        decryptSignedMessage = new byte[receivedMSG.length - 1];
                        System.arraycopy(receivedMSG, 1, decryptSignedMessage, 0, decryptSignedMessage.length);
                        byte[] decryptSignedMessageArr = rsaDecrypt(decryptSignedMessage, decPrivate);
                        // The plaintext is expected to hold "Key:<hex>;" and "IV:<hex>;", and
                        // substringBetween takes the first occurrence of each; 64 hex digits after
                        // Key: yield a 32-byte key.
                        String encryptedKeyAndIVString = new String(decryptSignedMessageArr, "UTF-8");

                        String keyStr = StringUtils.substringBetween(encryptedKeyAndIVString, "Key:", ";");
                        String ivStr = StringUtils.substringBetween(encryptedKeyAndIVString, "IV:", ";");
                        key = ApduUtil.hexToBytes(keyStr);
                        iv = ApduUtil.hexToBytes(ivStr);
                        // key and iv have already been replaced, but only a 32-byte key becomes
                        // sessionKey and is answered with FA; any other length is answered with
                        // 00.
                        if (key.length == 32) {
                            sessionKey = key;
                            sendMessage("FA", false);
                        }else{
                            sendMessage("00",false);
                        }
                    }
                    else{
                        byte[] decrypt = null;
                        byte[] padded=null;
                        try {
                            // Frames that arrive before a successful -6 handshake find sessionKey
                            // null and fail here; the exception is swallowed and no reply is sent.
                            decrypt = ApduUtil.decrypt(receivedMSG, new SecretKeySpec(sessionKey, 0, key.length, "AES"), iv);
                            String decryptedLog = "Decrypted Message: "+ ApduUtil.toHex(decrypt);

                            // Copies the command into a zero-filled buffer of at least 255 bytes;
                            // a 10-byte command becomes 255 bytes with 245 trailing zeros.
                            padded = new byte[Math.max(255, decrypt.length)];
                            // When the second decrypted byte is 'G', the watchdog is rescheduled
                            // with tripled delays before the command is processed.
                            if(decrypt[1] == 'G'){
                                timerForGenerateKeypair();
                            }
                            System.arraycopy(decrypt,0,padded,0,decrypt.length);
                            ApduCommand apdu = new ApduCommand(padded);
                            // The command is handed over with this client so that replies can come
                            // back through it.
                            gids.processCommand(apdu, this);
                        }catch (Exception e){
                            String exceptionLog = "Exception: "+e.getMessage();
                        }
                    }
                    serverMessage = null;
                }catch (Exception e){
                    String innerLog = "Inner "+e.getMessage();
                    // An IOException (closed stream, EOF, bad length) ends conRun, and so does any
                    // exception while listening on USB_PORT; otherwise the trace is printed and
                    // the next frame is read.
                    if (e instanceof IOException || serverSocket.getLocalPort() == USB_PORT){
                        return;
                    }
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Reached when the socket streams cannot be obtained; FAILD is posted and conRun
            // returns.
            String outerLog = "outer " + e.getMessage();
            sendHandleMessage(ConnectionEvent.FAILD.getCode());
        }
    }



    /**
     * Loops because read may return fewer bytes than requested, and a stream ending mid-frame
     * throws EOFException. A length of 0 returns an empty array, and the initial capacity is
     * capped at 4096 so a large claimed length is not allocated up front.
     */
    private static byte[] readMessage(InputStream input, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid message length: " + length);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 4096));
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int count = input.read(chunk, 0, Math.min(remaining, chunk.length));
            if (count < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    /**
     * The message must be hex. It is AES-encrypted with the current key and iv, and result is set
     * before the write, so dastineConnection sees it even when out is null or has failed.
     */
    public void sendMessage(String message) {
        try {
            String plainLog = "OUT >> Plain: " + message;

            SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, "AES");
            byte[] plainBytes = ApduUtil.hexToBytes(message);
            byte[] data = ApduUtil.encrypt(plainBytes,secretKey,iv);

            String encrypted = ApduUtil.toHex(data);
            result = encrypted;

            // checkError flushes and reports any earlier write failure, and the write is skipped
            // once the stream has failed.
            if (out != null && !out.checkError()) {
                out.println(encrypted);

                out.flush();
                // APDU_RECIEVED is posted only for hex longer than 4 characters, that is, more
                // than two encrypted bytes.
                if (encrypted.length() > 4){
                    sendHandleMessage(ConnectionEvent.APDU_RECIEVED.getCode());
                }
                String outLog = "OUT >> " + encrypted;
            }
        } catch (Exception e){
        }
    }

    // For bypassing encryption
    public void sendMessage (String message, boolean isEncrypted){
        // Writes the text as given, and unlike the one-argument form leaves result untouched.
        try {
            if (out != null && !out.checkError()) {
                out.println(message);
                out.flush();
                if (message.length() > 4){
                    sendHandleMessage(ConnectionEvent.APDU_RECIEVED.getCode());
                }
                String outLog = "OUT >> " + message;
            }
        } catch (Exception e){
        }
    }

    /**
     * Replaces any existing content of the file with the given bytes.
     */
    private void writeBytesToFile(byte[] bytes, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    /**
     * Clears result so that a stale reply is not returned, runs the command, then waits up to 1000
     * × 10 ms, about 10 seconds, for sendMessage(String) to store one; it returns null on timeout.
     */
    public String dastineConnection(byte[] messageBytes) throws InterruptedException {
        ApduCommand apdu = new ApduCommand(messageBytes);
        result=null;
        gids.processCommand(apdu, this);
        for (int i = 0; i < 1000; i++) {
            if (result != null) {
                break;
            }
            Thread.sleep(10);
        }
        return result;
    }


    /**
     * Hex form of the card reader's response frame.
     */
    public String getATS(){
        return ApduUtil.toHex(cardChannel.buildResponseFrame());
    }


    /**
     * ks.load(null) is required before the AndroidKeyStore can be queried. It returns the private
     * key under MASTER_ALIAS only when that entry is a PrivateKeyEntry, and null if it is not, if
     * the alias is absent or if any keystore call fails.
     */
    public PrivateKey getDecPrivate() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                String aliasLog = "Alias: "+ alias;
                if (alias.equals(MASTER_ALIAS)) {
                    KeyStore.Entry entry = ks.getEntry(MASTER_ALIAS, null);
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        continue;
                    }
                    else{
                        return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Takes the public key from the certificate stored under MASTER_ALIAS, and returns null when
     * the alias is absent or the lookup fails.
     */
    public PublicKey getEncPublic() {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            for (Enumeration<String> e= ks.aliases(); e.hasMoreElements();){
                String alias = e.nextElement();
                String aliasLog = "Alias: "+ alias;
                if (alias.equals(MASTER_ALIAS)){
                    PublicKey publicKey = ks.getCertificate(MASTER_ALIAS).getPublicKey();
                    return publicKey;
                }
            }
        }catch(Exception e){
        }
        return null;
    }

    /**
     * Cancels any earlier timer first so that only one watchdog thread posts FAILD, at 5 s and
     * then every 4 s.
     */
    public void timerStart(){
        stopTimerTask();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendHandleMessage(ConnectionEvent.FAILD.getCode());
            }
        };
        timer.scheduleAtFixedRate(timerTask, TIMER_DELAY,TIMER_PERRIOD);


    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so a fresh task goes on the existing timer
     * to restart the countdown; before timerStart this does nothing.
     */
    public void resetTimer(){
        try {
            if (timer == null){
                return;
            }
            timerTask.cancel();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHandleMessage(ConnectionEvent.FAILD.getCode());
                }
            };
            timer.scheduleAtFixedRate(timerTask,TIMER_DELAY, TIMER_PERRIOD);
        }catch (Exception e){
            String timerLog = "Timer exception: " + e.getMessage();
        }

    }

    /**
     * Cancels the watchdog like the no-argument form, but without catching exceptions.
     */
    public void stopTimerTask(View v){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public void stopTimerTask(){
        try {
            if (timer != null){
                timer.cancel();
                timer = null;
            }
        }catch(Exception e){
            String stopLog = "stopTimerTask: " + e.getMessage();
        }
    }

    public void initializeTimerTask(){
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            };
        }catch(Exception e){
        }
    }


    /**
     * Same as resetTimer with tripled timing: 5000 × 3 = 15000 ms before the first FAILD, then
     * 4000 × 3 = 12000 ms between them.
     */
    public void timerForGenerateKeypair(){
        try {
            if (timer == null){
                return;
            }
            timerTask.cancel();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHandleMessage(ConnectionEvent.FAILD.getCode());
                }
            };
            timer.scheduleAtFixedRate(timerTask,TIMER_DELAY*3, TIMER_PERRIOD*3);
        }catch (Exception e){
            String timerLog = "Timer exception: " + e.getMessage();
        }
    }

    /**
     * Uses RSA with PKCS#1 v1.5 padding and returns null if initialising or decrypting fails, for
     * example on a null key or bad padding; conRun then fails building its String and the inner
     * catch handles it.
     */
    public byte[] rsaDecrypt(byte[] data, PrivateKey privateKey) throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher rsaPkcs1Cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        byte[] decrypted = null;
        try {
            rsaPkcs1Cipher.init(Cipher.DECRYPT_MODE, privateKey);
            decrypted = rsaPkcs1Cipher.doFinal(data, 0, data.length);
        }
        catch (Exception ex) {
            String errorLog = "rsaPkcs1Cipher: " + ex.getMessage();
        }
        return decrypted;
    }

    /**
     * Called from the server thread, timer threads and constructors, so handler must be set before
     * any of them run.
     */
    public void sendHandleMessage(int whatWeNeed){
        Message message = handler.obtainMessage();
        message.what = whatWeNeed;
        handler.sendMessage(message);
    }

    /**
     * Socket.isConnected stays true after close once a connection was made, so this reports
     * whether a connection was ever established.
     */
    public boolean socketIsConnected(){
        if (socket != null && socket.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Closing the socket makes the blocking read in conRun throw an IOException so that it
     * returns, and closing serverSocket makes accept fail so that ServerThread exits once
     * serverRun is false.
     */
    public void stopClient(){
        try {
            stopTimerTask();
            mRun = false;
            serverRun = false;
            if (socket != null) {
                socket.close();
            }
            serverSocket.close();;
        }catch(Exception e){

        }
    }

    public void sendBroadcast(String message, Context ctx){

        // permitAll lets the UDP send below run on the calling thread even when that is the main
        // thread.
        StrictMode.ThreadPolicy policy = new   StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Open a random port to send the package
        try (DatagramSocket socket = new DatagramSocket()) {
            //string to be sent
            String s = message;
            socket.setBroadcast(true);
            // getBytes uses the platform default charset.
            byte[] buffer = s.getBytes();
            InetAddress address = getBroadcastAddress(ctx);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, BROADCAST_PORT);
            socket.send(packet);
            System.out.println(getClass().getName() + "Broadcast packet sent to: " + address.getHostAddress());
        } catch (IOException e) {
            String errorLog = "IOException: " + e.getMessage();
        }
    }

    InetAddress getBroadcastAddress(Context ctx) throws UnknownHostException {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }
}
