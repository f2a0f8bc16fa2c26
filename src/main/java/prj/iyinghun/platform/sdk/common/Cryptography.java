/*
 * Computes MD5 and SHA-256 digests of the UTF-8 bytes of a string and returns them as lowercase
 * hex, through one shared DigestHasher behind static helpers. Any failure, including a null input,
 * is logged through BnLog.catchLog and yields null.
 */
package prj.iyinghun.platform.sdk.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import prj.iyinghun.platform.sdk.iapi.IHash;

public class Cryptography {
    /**
     * Created once and holds no mutable state, so all static helper calls can share it.
     */
    private static DigestHasher hash = new DigestHasher();

    public static String md5(String data) {
        return hash.md5(data);
    }

    public static String sha256(String data) {
        return hash.sha256(data);
    }

    static final class DigestHasher implements IHash {
        private static final char[] HEX_DIGITS = "0123456789abcdef"
                .toCharArray();

        private DigestHasher() {
        }

        @Override
        public final String md5(String src) {
            try {
                // A fresh MessageDigest is obtained per call, so concurrent calls never share
                // digest state.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(src.getBytes("UTF-8"));
                // MD5 produces 16 bytes, so the result is 32 hex characters; SHA-256 below
                // produces 64.
                return toHex(md.digest());
            } catch (NoSuchAlgorithmException e) {
                BnLog.catchLog(e);
            } catch (UnsupportedEncodingException e) {
                BnLog.catchLog(e);
            }catch (Throwable e) {
                BnLog.catchLog(e);
            }
            return null;
        }

        @Override
        public final String sha256(String src) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.reset();
                md.update(src.getBytes("UTF-8"));
                return toHex(md.digest());
            } catch (NoSuchAlgorithmException e) {
                BnLog.catchLog(e);
            } catch (UnsupportedEncodingException e) {
                BnLog.catchLog(e);
            }catch (Throwable e) {
                BnLog.catchLog(e);
            }
            return null;
        }

        private static String toHex(byte[] raw) {
            char[] hex = new char[raw.length << 1];
            for (int i = 0; i < raw.length; i++) {
                // Masking undoes sign extension: byte -1 becomes 255 and is written as "ff", while
                // byte 10 becomes "0a" with its leading zero kept.
                int j = raw[i] & 0xFF;
                hex[(i << 1)] = HEX_DIGITS[(j >>> 4)];
                hex[((i << 1) + 1)] = HEX_DIGITS[(j & 0xF)];
            }
            return new String(hex);
        }
    }
}
