/*
 * Stand-in for protobuf-lite's InvalidProtocolBufferException under the shrunk name
 * `c.c.a.c.i.o.c0` (Play services' internal copy) that the given Places internals (`location/j`) catch.
 */
package c.c.a.c.i.o;

import java.io.IOException;

public class c0 extends IOException {
    public c0(String message) {
        super(message);
    }
}
