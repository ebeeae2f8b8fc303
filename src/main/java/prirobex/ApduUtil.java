package prirobex;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * Byte, hex, Base64, compression, certificate and crypto helpers.
 */
public class ApduUtil {

	/** The hex digits array for hex conversions. */
	protected static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Sha1 hashing of length bytes of the input array, from offset.
	 * 
	 * @param data
	 *            the input data
	 * @param length
	 *            the length of the input data
	 * @return byte array contains the new hash value
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 */
	public static byte[] digest(byte[] data, int offset, int length)
			throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("SHA-1");
		m.update(data, offset, length);
		return m.digest();
	}

	/**
	 * AES Decryption.
	 * 
	 * @param decryptData
	 *            the data to decrypt
	 * @param secretKey
	 *            the secrete key
	 * @param iv
	 *            the initialization vector for the decoder.
	 * @return the decrypted data.
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 */
	public static byte[] decrypt(byte[] decryptData, SecretKey secretKey,
			byte[] iv) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
		AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

		cipher.init(Cipher.DECRYPT_MODE, secret, ivSpec);
		return cipher.doFinal(decryptData);
	}

	/**
	 * Encrypts a byte[] using AES in CBC mode.
	 * 
	 * @param encryptData
	 *            the data to encrypt.
	 * @param secretKey
	 *            The secret key to use for encrypting
	 * @param iv
	 *            The initialization vector
	 * @return a byte array contains the encrypted data
	 * @throws InvalidAlgorithmParameterException
	 *             the invalid algorithm parameter exception
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws BadPaddingException
	 *             the bad padding exception
	 * @throws IllegalBlockSizeException
	 *             the illegal block size exception
	 * @throws NoSuchPaddingException
	 *             the no such padding exception
	 */
	public static byte[] encrypt(byte[] encryptData, SecretKey secretKey,
			byte[] iv) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");

		AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv);

		cipher.init(Cipher.ENCRYPT_MODE, secret, ivSpec);
		return cipher.doFinal(encryptData);
	}

	/**
	 * Compare two byte arrays if they are equals.
	 * 
	 * @param data1
	 *            byte array contains first data.
	 * @param data1Starttake
	 *            the start offset while taking from data1
	 * @param data2
	 *            byte array
	 * @param data2Starttake
	 *            the start offset while taking from data2
	 * @param length
	 *            the length of the data
	 * @return byte 1, if two arrays are equal the same case 0 otherwise
	 */
	public static byte arrayCompare(byte data1[], int data1Starttake,
			byte data2[], int data2Starttake, int length) {
		if (Arrays.equals(
				Arrays.copyOfRange(data1, data1Starttake, data1Starttake
						+ length),
				Arrays.copyOfRange(data2, data2Starttake, data2Starttake + length)))
			return 0x01;
		else
			return 0x00;
	}

	/**
	 * To hex.
	 * 
	 * @param raw
	 *            the raw data to convert to hex
	 * @return the hex value as string.
	 */
	public static String toHex(byte[] raw) {
		char[] hex = new char[raw.length * 2];
		for (int i = 0; i < raw.length; i++) {
			int b = raw[i] & 0xFF;
			hex[i * 2] = HEX_DIGITS[b >>> 4];
			hex[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * Compresses the whole input buffer with a Deflater into at most 2048
	 * bytes.
	 * 
	 * @param inBuffer
	 *            The input buffer which contains the data to compress.
	 * @param inOffset
	 *            The input offset.
	 * @param inLength
	 *            The inputed data length.
	 * @return A byte array containing the compressed data.
	 * @throws DataFormatException
	 *             If the compressed data cannot be inflated again.
	 */
	public static byte[] compress(byte[] inBuffer, int inOffset, int inLength)
			throws DataFormatException {
		Deflater deflater = new Deflater();
		deflater.setInput(inBuffer);
		deflater.finish();
		byte[] outBuffer = new byte[2048];
		int size = deflater.deflate(outBuffer);
		deflater.finish();
		deflater.end();
		ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
		outputStream.write(outBuffer, 0, size);
		// the compressed data is inflated once; the result is not used
		inflate(outBuffer, 0, size);
		return outputStream.toByteArray();
	}

	/**
	 * Does a Base64 decoding of data.
	 * 
	 * @param base64
	 *            the base for decoding as string.
	 * @return Returns a byte buffer that holds the decoded data.
	 */
	public static byte[] fromBase64(String base64)
	{
	    return Base64.decode(base64,0);
	}

	/**
	 * To unsigned bytes.
	 * 
	 * @param x
	 *            the big integer data
	 * @return the byte[]
	 */
	public static byte[] bigIntegerToBytes(BigInteger x) {
		byte[] ret = x.toByteArray();
		if (ret[0] == 0) {
			byte[] ret0 = new byte[ret.length - 1];
			System.arraycopy(ret, 1, ret0, 0, ret0.length);
			ret = ret0;
		}
		return ret;
	}

	/**
	 * Base64 encoding.
	 * 
	 * @param buffer
	 *            the buffer data to be encoded
	 * @return the string contains the encoding data.
	 */
	public static String toBase64(byte[] buffer)
	{
		return Base64.encodeToString(buffer,0);
	}

	/**
	 * Parse hex int.
	 * 
	 * @param value
	 *            the value
	 * @return the int
	 */
	public static int hexToInt(String value) {
		return Integer.parseInt(value, 16);
	}

	/**
	 * Gets the certificate base64.
	 * 
	 * @param selectedCertificate
	 *            The selected certificate to get
	 * @return the certificate base64 string.
	 */
	public static String getCertificateBase64(X509Certificate selectedCertificate) {
		try
		{
			return ApduUtil.toBase64(selectedCertificate.getEncoded());
		}
		catch (CertificateEncodingException e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
   * / creates and inflater and inflates the data using the compression
   * specified <br>
   * Note: This uses the standard ZIP compression algorithm.<br>
   * 
   * @param in_buffer 
   * 		The input buffer which contains the data to decompress.
   * @param in_offset
   * 		The input offset to read from.
   * @param in_length
   * 		The inputed data length.
   * @return A byte array containing the decompressed data.
   * @throws DataFormatException
   *             If the data is in the incorrect format.
   */
  public static byte[] inflate(byte in_buffer[], int in_offset, int in_length) throws DataFormatException 
  {
    
    Inflater decompresser = new Inflater();
    decompresser.setInput(in_buffer, in_offset, in_length);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] result = new byte[2048];
    while (!decompresser.finished()) {
      int count = decompresser.inflate(result);
      if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
        break;
      out.write(result, 0, count);
    }
    decompresser.end();
    return  out.toByteArray();
  } 

  /**
   * Gets an attribute value of the certificate's issuer name as a string.
   * 
   * @param cert
   *            the certificate
   * @return the attribute value string.
   * @throws CertificateEncodingException 
   *            if the certificate cannot be encoded
   */
  public static String getIssuerCommonName(X509Certificate cert) throws CertificateEncodingException
  {
      return IETFUtils.valueToString(new JcaX509CertificateHolder(cert).getIssuer().getRDNs(BCStyle.CN)[0].getFirst().getValue());
  }

  /**
   * Gets an attribute value of the certificate's subject name as a string.
   * 
   * @param cert
   *            the certificate
   * @return the attribute value string.
   * @throws CertificateEncodingException 
   *            if the certificate cannot be encoded
   */
  public static String getSubjectCommonName(X509Certificate cert) throws CertificateEncodingException
  {
     return IETFUtils.valueToString(new JcaX509CertificateHolder(cert).getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
  }

	/**
	 * Reads a big endian short from the supplied buffer at the given offset.
	 * 
	 * @param buffer
	 *            the buffer contains the data.
	 * @param offset
	 *            the offset to start reading from
	 * @return the value as a java short.
	 */
	public static short readShort(byte[] buffer, short offset) {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(buffer[offset + 1]);
		bb.put(buffer[offset]);

		return bb.getShort(0);
	}

	/**
	 * Hex to bytes.
	 * 
	 * @param s
	 *            the string to convert
	 * @return the byte[]
	 */
	public static byte[] hexToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Find the index of a specific pattern inside a haystack. A '*' (42) in
	 * the needle matches any byte.
	 * 
	 * @param haystack
	 *            The data to search.
	 * @param haystackStart
	 *            The start offset in the haystack.
	 * @param haystackEnd
	 *            The end offset in the haystack.
	 * @param needle
	 *            The pattern to search.
	 * @return The index of the start offset which matches the pattern. -1 If
	 *         not match was positive
	 */
	public static int indexOf(byte[] haystack, int haystackStart,
			int haystackEnd, byte[] needle) {
		if (haystack == null || needle == null)
			return -1;

		int j = 0;

		for (int i = haystackStart; i < haystackEnd; i++) {
			while ((j > 0) && (needle[j] != 42 && needle[j] != haystack[i])) {
				i = i - j + 1;
				j = 0;
			}
			if (needle[j] == 42 || needle[j] == haystack[i]) {
				++j;
			}
			if (j == needle.length) {
				return i - needle.length + 1;
			}
		}
		return -1;
	}

	/**
	 * Builds a short from two bytes.
	 * 
	 * @param h
	 *            the higher order (most significant) byte
	 * @param l
	 *            the lower order (least significant) byte
	 * @return the short
	 */
	public static short makeShort(byte h, byte l) {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(l);
		bb.put(h);
		return bb.getShort(0);
	}

	/**
	 * Write short into byte array at a specific offset. The data is written in
	 * a big endian format.
	 * 
	 * @param data
	 *            The data to write to.
	 * @param offset
	 *            The offset where the value should be written.
	 * @param value
	 *            The value to write to the data.
	 */
	public static void setShort(byte[] data, short offset, short value) {
		data[offset + 1] = (byte) (value & 0xFF);
		data[offset] = (byte) ((value >> 8) & 0xFF);
	}

	/**
	 * Verify signature.
	 * 
	 * @param signature
	 *            the signature
	 * @param base64Data
	 *            the base64 data
	 * @param base64Cert
	 *            the base64 cert
	 * @return true, if successful
	 * @throws InvalidKeyException
	 *             the invalid key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws SignatureException
	 *             the signature exception
	 * @throws CertificateException
	 *             the certificate exception
	 */
	public static boolean verifySignature(String signature, String base64Data,
			String base64Cert) throws InvalidKeyException,
			NoSuchAlgorithmException, SignatureException, CertificateException {
		java.security.cert.X509Certificate jcert;

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream in = new ByteArrayInputStream(fromBase64(base64Cert));

		jcert = (java.security.cert.X509Certificate) cf.generateCertificate(in);
		PublicKey publicKey = jcert.getPublicKey();

		Signature jsig = Signature.getInstance("SHA1withRSA");

		jsig.initVerify(publicKey);
		jsig.update(fromBase64(base64Data));
		return jsig.verify(fromBase64(signature));
	}

	/**
	 * Short to bytes.
	 * 
	 * @param value
	 *            the value
	 * @return the byte[]
	 */
	public static byte[] shortToBytes(short value) {
		byte ret[] = new byte[2];
		ret[1] = (byte) (value & 0xFF);
		ret[0] = (byte) ((value >> 8) & 0xFF);
		return ret;
	}

	/**
	 * To unsigned byte.
	 * 
	 * @param data
	 *            the data to convert
	 * @return the short
	 */
	public static short toUnsignedShort(byte data) {
		return (short) (data & 0xFF);
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
