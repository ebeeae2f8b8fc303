package prirobex;

import java.io.Serializable;
import java.util.Arrays;

import connection.TCPClient;

/**
 * Command chaining (CLA bit 0x10) and response chaining. The data of chained commands is
 * gathered apart and handed over whole, in the RAM buffer (or the flash buffer for key import),
 * with the last command of the chain; each earlier one is answered 9000. A response longer than
 * 256 bytes is sent in parts: each part ends with 61xx and GET RESPONSE asks for the next.
 */
public class TransmitManager implements Serializable {

    private static final int BUFFER_SIZE = 4096;
    private static final int MAX_RESPONSE = 256;

    private transient byte[] ramBuffer;
    private transient byte[] flashBuffer;
    private transient byte[] chainBuffer;
    private transient short chainLength;
    private transient byte chainIns;
    private transient short responseOffset;
    private transient short responseRemaining;

    public byte[] GetRamBuffer() {
        if (ramBuffer == null) {
            ramBuffer = new byte[BUFFER_SIZE];
        }
        return ramBuffer;
    }

    public void setRamBuffer(byte[] buffer) {
        ramBuffer = buffer;
    }

    public void ClearRamBuffer() {
        Arrays.fill(GetRamBuffer(), (byte) 0);
        responseRemaining = 0;
    }

    public byte[] GetFlashBuffer() {
        if (flashBuffer == null) {
            flashBuffer = new byte[BUFFER_SIZE];
        }
        return flashBuffer;
    }

    public void ClearFlashBuffer() {
        Arrays.fill(GetFlashBuffer(), (byte) 0);
    }

    public boolean isCommandChainingCLA(ApduCommand command) {
        return (command.getPayload()[0] & 0x10) != 0;
    }

    /** A command other than the next one of the chain in progress drops that chain. */
    public void processChainInitialization(ApduCommand command, TCPClient tcpClient) {
        if (chainLength > 0 && command.getPayload()[1] != chainIns) {
            chainLength = 0;
        }
    }

    public short doChainingOrExtAPDU(ApduCommand command, TCPClient tcpClient) {
        return gather(command, GetRamBuffer(), tcpClient);
    }

    public short doChainingOrExtAPDUFlash(ApduCommand command, TCPClient tcpClient) {
        return gather(command, GetFlashBuffer(), tcpClient);
    }

    private short gather(ApduCommand command, byte[] target, TCPClient tcpClient) {
        byte[] payload = command.getPayload();
        short lc = command.getLc();
        if (chainBuffer == null) {
            chainBuffer = new byte[BUFFER_SIZE];
        }
        if (chainLength + lc > BUFFER_SIZE) {
            chainLength = 0;
            ResponseSender.sendStatus((short) 0x6700, tcpClient);
        }
        System.arraycopy(payload, 5, chainBuffer, chainLength, lc);
        chainLength += lc;
        chainIns = payload[1];
        if (isCommandChainingCLA(command)) {
            ResponseSender.sendStatus((short) 0x9000, tcpClient);
        }
        short length = chainLength;
        System.arraycopy(chainBuffer, 0, target, 0, length);
        chainLength = 0;
        return length;
    }

    /** Sends length bytes of the RAM buffer from offset, in parts when they exceed 256. */
    public void sendDataFromRamBuffer(ApduCommand command, short offset, short length, TCPClient tcpClient) {
        responseOffset = offset;
        responseRemaining = length;
        sendNextPart(command, tcpClient);
    }

    public void processGetResponse(ApduCommand command, TCPClient tcpClient) {
        if (responseRemaining <= 0) {
            ResponseSender.sendStatus((short) 0x6985, tcpClient);
        }
        sendNextPart(command, tcpClient);
    }

    private void sendNextPart(ApduCommand command, TCPClient tcpClient) {
        short part = (short) Math.min(responseRemaining, MAX_RESPONSE);
        short offset = responseOffset;
        responseOffset += part;
        responseRemaining -= part;
        if (tcpClient == null) {
            return;
        }
        if (responseRemaining == 0) {
            command.sendWithStatusOk(GetRamBuffer(), offset, part, tcpClient);
        } else {
            short next = (short) Math.min(responseRemaining, MAX_RESPONSE);
            command.sendWithStatusWord(GetRamBuffer(), offset, part, (short) (0x6100 | (next & 0xFF)), tcpClient);
        }
    }

    private static final long serialVersionUID = 1L;
}
