// Stand-in for Minecraft 1.21.1 PacketByteBuf (intermediary class_2540): a growable byte buffer with a read position and
// the game's wire formats (VarInt, UUID, strings, byte arrays, enums, optionals, lists, NBT). Not a netty ByteBuf.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class class_2540 {
    private static final int MAX_STRING = 32767;
    private byte[] data = new byte[64];
    private int writerIndex, readerIndex;

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No readable bytes left");
        return data[readerIndex++];
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_2540 method_52964(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return get() != 0;
    }

    public class_2540 method_53002(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) put(value >> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | get() & 0xFF;
        return value;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            int b = get();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public class_2540 method_10797(UUID uuid) {
        long msb = uuid.getMostSignificantBits(), lsb = uuid.getLeastSignificantBits();
        return method_53002((int) (msb >> 32)).method_53002((int) msb).method_53002((int) (lsb >> 32)).method_53002((int) lsb);
    }

    public UUID method_10790() {
        long msb = (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
        return new UUID(msb, (long) readInt() << 32 | readInt() & 0xFFFFFFFFL);
    }

    public class_2540 method_10788(String text, int maxLength) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Minecraft reports an oversized string with netty's EncoderException, but this stub
        // throws IllegalArgumentException; the reads below likewise throw IllegalArgumentException
        // where Minecraft throws DecoderException.
        if (text.length() > maxLength || bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return method_10813(bytes);
    }

    public class_2540 method_10814(String text) {
        return method_10788(text, MAX_STRING);
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3 || length < 0 || length > readableBytes()) {
            throw new IllegalArgumentException("Bad string byte length " + length + " (max " + maxLength * 3 + ", readable " + readableBytes() + ")");
        }
        String text = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public String method_19772() {
        return method_10800(MAX_STRING);
    }

    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public byte[] method_10803(int maxSize) {
        int length = method_10816();
        if (length > maxSize) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("ByteArray length " + length + " exceeds the readable bytes");
        readerIndex += length;
        return Arrays.copyOfRange(data, readerIndex - length, readerIndex);
    }

    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[method_10816()];
    }

    public <T> Optional<T> method_37436(class_9141<? super class_2540, T> reader) {
        return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty();
    }

    public <T> void method_37435(Optional<T> value, class_9142<? super class_2540, T> writer) {
        method_52964(value.isPresent());
        value.ifPresent(v -> writer.encode(this, v));
    }

    public <T> List<T> method_34066(class_9141<? super class_2540, T> reader) {
        int count = method_10816();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(reader.decode(this));
        return list;
    }

    public <T> void method_34062(Collection<T> values, class_9142<? super class_2540, T> writer) {
        method_10804(values.size());
        for (T value : values) writer.encode(this, value);
    }

    // NBT form of this stand-in: END (0) for null, else 10 and the compound's entries as
    // (type, name, value) with vanilla type ids (1 byte, 3 int, 8 string, 11 int[]), closed by 0.
    public class_2540 method_10794(class_2520 nbt) {
        if (nbt == null) {
            put(0);
            return this;
        }
        put(10);
        for (Map.Entry<String, Object> entry : ((class_2487) nbt).values.entrySet()) {
            Object value = entry.getValue();
            // Minecraft writes NBT names and strings with DataOutput.writeUTF, which uses a
            // two-byte length and modified UTF-8, and writes int-array sizes as four-byte ints;
            // this stub uses VarInt-prefixed strings and a VarInt size, so its bytes differ from
            // the game's.
            put(value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof String ? 8 : 11);
            method_10814(entry.getKey());
            if (value instanceof Byte b) put(b);
            else if (value instanceof Integer i) method_53002(i);
            else if (value instanceof String s) method_10814(s);
            else {
                int[] array = (int[]) value;
                method_10804(array.length);
                for (int i : array) method_53002(i);
            }
        }
        put(0);
        return this;
    }

    /**
     * Unlike Minecraft, this read applies no NBT size limit and accepts only the four value types
     * written above.
     */
    public class_2487 method_10798() {
        int type = get();
        if (type == 0) return null;
        if (type != 10) throw new IllegalArgumentException("Root tag must be a compound, got type " + type);
        class_2487 tag = new class_2487();
        for (int t; (t = get()) != 0; ) {
            String key = method_19772();
            tag.values.put(key, switch (t) {
                case 1 -> (byte) get();
                case 3 -> readInt();
                case 8 -> method_19772();
                case 11 -> {
                    int[] array = new int[method_10816()];
                    for (int i = 0; i < array.length; i++) array[i] = readInt();
                    yield array;
                }
                default -> throw new IllegalArgumentException("Unknown tag type " + t);
            });
        }
        return tag;
    }
}
