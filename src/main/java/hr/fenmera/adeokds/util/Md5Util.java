/*
 * Computes MD5 digests as lowercase hex strings, one for the UTF-8 bytes of a string and one for a
 * file's contents, logging failures through LoggingUtil.
 */
package hr.fenmera.adeokds.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {

	private static final String TAG = "Md5Util";

	public static String md5Encode(String value) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(value.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LoggingUtil.e(TAG, "Error encoding string", e);
		}

		StringBuilder hexString = new StringBuilder();
		for (byte r : digest) {
			// Masking with 0xff turns the signed byte into 0..255, and %02x pads to two digits,
			// giving 32 characters for the 16-byte digest.
			hexString.append(String.format("%02x", r & 0xff));
		}
		return hexString.toString();
	}

	public static String MD5Hex(String fileName) {
		final int BUFF_SIZE = 8*1024;

		String md5 = "";
		// The file is closed whether the hash succeeds or fails.
		try (InputStream inputStream = new FileInputStream(fileName)) {

			InputStream is = new BufferedInputStream(inputStream);

			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			final byte[] buff = new byte[BUFF_SIZE];
			int len;
			// Reads the file in 8 KiB chunks and passes only the len bytes actually read to the
			// digest.
			while ((len = is.read(buff)) != -1) {
				messageDigest.update(buff, 0, len);
			}

			byte[] bytes = messageDigest.digest();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// OR-ing 0x100 forces three hex digits and the substring keeps the last two, e.g.
				// byte 0x0a gives "10a" and then "0a".
				sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1,3));
			}
			md5 = sb.toString();
		} catch (Exception ex) {
			LoggingUtil.e(TAG, ex.getMessage(), ex);
			// Any failure, including a missing file, returns this fixed marker instead of a hash.
			md5 = "md5bad";
		}
		return md5;
	}
}
