// Stand-in for org.kobjects.base64.Base64 (ksoap2-android's own repository, not Maven Central):
// standard Base64 without line breaks, done by java.util.Base64.
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String string) {
        return java.util.Base64.getMimeDecoder().decode(string);
    }
}
