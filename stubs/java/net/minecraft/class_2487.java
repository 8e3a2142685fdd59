// Stand-in for Minecraft 1.21.1 NbtCompound (intermediary class_2487): named String, int, byte and int[] values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 implements class_2520 {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_25927(String key, UUID uuid) {
        long msb = uuid.getMostSignificantBits(), lsb = uuid.getLeastSignificantBits();
        values.put(key, new int[]{(int) (msb >> 32), (int) msb, (int) (lsb >> 32), (int) lsb});
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public UUID method_25926(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) throw new IllegalArgumentException("No UUID int[4] under " + key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public boolean method_10577(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /**
     * This only resembles SNBT: Minecraft prints a byte with a b suffix and an int array as
     * [I;...], and this stub leaves both out.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        values.forEach((key, value) -> out.append(out.length() > 1 ? ", " : "").append(key).append(':')
                .append(value instanceof int[] a ? java.util.Arrays.toString(a) : value instanceof String ? "\"" + value + "\"" : value));
        return out.append('}').toString();
    }
}
