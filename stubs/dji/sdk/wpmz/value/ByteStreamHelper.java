// Stand-in for DJI's wayline SDK (not served): little-endian encoding of integers (4 bytes) and
// doubles (8 bytes).
package dji.sdk.wpmz.value;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteStreamHelper {
    private ByteStreamHelper() {
    }

    private static ByteBuffer at(byte[] bytes, int index) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).position(index);
    }

    public static int integerGetLength(Integer value) {
        return Integer.BYTES;
    }

    public static int integerToBytes(byte[] bytes, Integer value, int index) {
        at(bytes, index).putInt(value);
        return index + Integer.BYTES;
    }

    public static ByteResult integerFromBytes(byte[] bytes, int index) {
        return new ByteResult(at(bytes, index).getInt(), index + Integer.BYTES);
    }

    public static int doubleGetLength(Double value) {
        return Double.BYTES;
    }

    public static int doubleToBytes(byte[] bytes, Double value, int index) {
        at(bytes, index).putDouble(value);
        return index + Double.BYTES;
    }

    public static ByteResult doubleFromBytes(byte[] bytes, int index) {
        return new ByteResult(at(bytes, index).getDouble(), index + Double.BYTES);
    }
}
