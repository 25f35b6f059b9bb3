/*
 * Stand-in for Play services' Objects under the shrunk name `common.internal.p` that the given
 * Places internals (`location/j`) use; it hands each call to the real `common.internal.Objects` of
 * play-services-basement: a(x, y) equal, a(values...) hashCode, a(instance) toStringHelper, whose
 * a(name, value) is add.
 */
package com.google.android.gms.common.internal;

public final class p {
    private p() {
    }

    public static boolean a(Object x, Object y) {
        return Objects.equal(x, y);
    }

    public static int a(Object... values) {
        return Objects.hashCode(values);
    }

    public static a_2 a(Object instance) {
        return new a_2(Objects.toStringHelper(instance));
    }

    public static final class a_2 {
        private final Objects.ToStringHelper helper;

        private a_2(Objects.ToStringHelper helper) {
            this.helper = helper;
        }

        public a_2 a(String name, Object value) {
            helper.add(name, value);
            return this;
        }

        @Override
        public String toString() {
            return helper.toString();
        }
    }
}
