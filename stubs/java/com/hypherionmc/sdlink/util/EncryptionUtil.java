// Stand-in for Simple Discord Link's EncryptionUtil: values are stored in plain text here.
package com.hypherionmc.sdlink.util;

public class EncryptionUtil {
    public static final EncryptionUtil INSTANCE = new EncryptionUtil();

    public String decrypt(String value) {
        return value;
    }
}
