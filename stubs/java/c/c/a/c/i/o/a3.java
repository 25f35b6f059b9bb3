/*
 * Stand-in for the protocol-buffer message of Places (Play services' internal protobuf-lite) under
 * the shrunk name `c.c.a.c.i.o.a3` that the given Places internals (`location/j`) parse from a
 * column's bytes: a list of ints, field 1 (repeated int32, packed or not). a parseFrom, h the count
 * of values, g the values.
 */
package c.c.a.c.i.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class a3 {
    private final List<Integer> values = new ArrayList<>();
    private final byte[] bytes;
    private int position;

    private a3(byte[] bytes) {
        this.bytes = bytes;
    }

    public static a3 a(byte[] bytes) throws c0 {
        a3 message = new a3(bytes);
        while (message.position < bytes.length) {
            long key = message.varint();
            if (key == 8) {
                message.values.add((int) message.varint());
            } else if (key == 10) {
                long length = message.varint();
                long end = message.position + length;
                if (end > bytes.length) {
                    throw new c0("truncated packed field");
                }
                while (message.position < end) {
                    message.values.add((int) message.varint());
                }
            } else {
                throw new c0("unexpected field key " + key);
            }
        }
        return message;
    }

    private long varint() throws c0 {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (position >= bytes.length) {
                throw new c0("truncated varint");
            }
            byte b = bytes[position++];
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new c0("malformed varint");
    }

    public int h() {
        return values.size();
    }

    public List<Integer> g() {
        return Collections.unmodifiableList(values);
    }
}
