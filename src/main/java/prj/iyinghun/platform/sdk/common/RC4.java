/*
 * Implements the RC4 stream cipher with Base64 and hex wrappers for strings. Encryption and
 * decryption are the same keystream XOR in RC4Base, which builds a fresh state from the key on
 * every call, so each message starts at the beginning of the keystream. encodeRC4 and decodeRC4
 * pair with each other, as do encry_RC4_string and the String overload of decry_RC4.
 */
package prj.iyinghun.platform.sdk.common;

import android.util.Base64;

public class RC4 {


    public static String encodeRC4(String str, String pwd) {

        // NO_WRAP keeps the Base64 text on one line.
        String md = Base64.encodeToString(encry_RC4_byte(str, pwd), Base64.NO_WRAP);
        return md;
    }


    public static String decodeRC4(String decode, String pwd)
    {

        // DEFAULT decoding accepts the text encodeRC4 produces; the decrypted bytes are read back
        // as UTF-8.
        String md = decry_RC4(Base64.decode(decode, Base64.DEFAULT), pwd);
        return md;
    }


    /**
     * 解密
     *
     * @return String
     */
    public static String decry_RC4(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        String s = "";
        try {
            s = new String(RC4Base(data, key), "UTF-8");
        } catch (Throwable e) {
        }
        return s;
    }

    /**
     * 解密
     *
     * @return String
     */
    public static String decry_RC4(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // Expects two hex characters per byte, the form encry_RC4_string produces.
        return new String(RC4Base(HexString2Bytes(data), key));
    }

    /**
     * 加密
     *
     * @return byte[]
     */
    public static byte[] encry_RC4_byte(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // Uses the platform default charset.
        byte b_data[] = data.getBytes();
        return RC4Base(b_data, key);
    }

    /**
     * 加密
     *
     * @return String
     */
    public static String encry_RC4_string(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // asString casts each byte to a char with sign extension, and toHexString masks it back
        // into 0 to 255.
        return toHexString(asString(encry_RC4_byte(data, key)));
    }

    /**
     * 将字节数组转换为字符串
     *
     * @return String
     */
    private static String asString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length);
        for (int i = 0; i < buf.length; i++) {
            strbuf.append((char) buf[i]);
        }
        return strbuf.toString();
    }

    /**
     * 表示生成密钥
     *
     * @return byte[]
     */
    private static byte[] initKey(String aKey) {
        byte[] b_key = aKey.getBytes();
        byte state[] = new byte[256];
        for (int i = 0; i < 256; i++) {
            // Key scheduling: the identity permutation 0..255 is shuffled by the key bytes, which
            // repeat cyclically when the key is shorter than 256 bytes.
            state[i] = (byte) i;
        }
        int index1 = 0;
        int index2 = 0;
        if (b_key == null || b_key.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % b_key.length;
        }
        return state;
    }

    private static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            ch = ch & 0xFF;
            String s4 = Integer.toHexString(ch);
            if (s4.length() == 1) {
                // Pads single digits: byte 5 becomes "05", and byte -1, a char of 0xFFFF after the
                // cast, becomes "ff".
                s4 = '0' + s4;
            }
            str = str + s4;
        }
        return str;
    }

    /**
     * 十六进制字符串转换为字节数组
     *
     * @return byte[]
     */
    private static byte[] HexString2Bytes(String hexstr) {
        // Each pair of characters forms one byte; with an odd length the last character is
        // ignored, and a non-hex character makes Byte.decode throw.
        byte[] b = new byte[hexstr.length() / 2];
        int j = 0;
        byte[] b2 = hexstr.getBytes();
        for (int i = 0; i < b.length; i++) {
            byte b0 = b2[j++];
            byte b1 = b2[j++];
            b[i] = uniteBytes(b0, b1);
        }
        return b;
    }

    /**
     * 将两个十六进制字符合并为一个字节
     *
     * @return byte
     */
    private static byte uniteBytes(byte src0, byte src1) {
        byte b1 = 0;
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        // Example: characters 'a' and 'f' give 10 shifted to 160, XOR 15 gives 175, stored as byte
        // 0xAF; the shifted nibble has zero low bits, so XOR acts like OR.
        char _b0 = (char) ((char) b0 << 4);
        b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (_b0 ^ (char) b1);
        return ret;
    }

    /**
     * 加密解密算法 执行加密或解密。
     */
    private static byte[] RC4Base(byte[] data, String key) {
        int x = 0;
        int y = 0;
        byte state[] = initKey(key);
        byte[] s_data = new byte[data.length];
        int xorIndex;
        for (int i = 0; i < data.length; i++) {
            // Keystream generation: x steps through the state, y accumulates, the two entries
            // swap, and their sum picks the byte XORed with the input, so running the same key
            // over the output restores the data.
            x = (x + 1) & 0xff;
            y = ((state[x] & 0xff) + y) & 0xff;
            byte tmp = state[x];
            state[x] = state[y];
            state[y] = tmp;
            xorIndex = (((state[x] & 0xff) + (state[y] & 0xff)) & 0xff);
            s_data[i] = (byte) (data[i] ^ state[xorIndex]);
        }
        return s_data;
    }

}
