// Stand-in for DJI's wayline SDK (not served): a value that writes and reads itself as bytes.
package dji.sdk.wpmz.value;

public interface ByteStream {
    int toBytes(byte[] bytes, int startIndex);

    byte[] toBytes();

    int fromBytes(byte[] bytes, int startIndex);

    int serializedLength();
}
