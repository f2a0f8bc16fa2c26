/*
 * Hash helpers producing md5 and SHA-256 text from a string.
 */
package prj.iyinghun.platform.sdk.iapi;

public interface IHash {
    String md5(String data);

    String sha256(String data);
}
