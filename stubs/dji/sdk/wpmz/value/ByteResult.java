// Stand-in for DJI's wayline SDK (not served): a value read from bytes and the index after it.
package dji.sdk.wpmz.value;

public class ByteResult {
    public final Object result;
    public final int endIndex;

    public ByteResult(Object result, int endIndex) {
        this.result = result;
        this.endIndex = endIndex;
    }
}
