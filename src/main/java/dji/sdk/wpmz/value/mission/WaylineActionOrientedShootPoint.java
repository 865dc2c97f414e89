/*
 * Holds a point as two integers, x and y, each defaulting to 0. It converts them to and from a
 * JSON object and a byte buffer with ByteStreamHelper. toBytes() sizes its buffer with
 * serializedLength, and toBytes(bytes, start) and fromBytes must agree on the order x then y.
 * fromJson accepts input only when both keys are present and readable as ints.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineActionOrientedShootPoint implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**默认值：0**/
    Integer x = 0;
    /**默认值：0**/
    Integer y = 0;

    /**
     * Leaves x and y at 0, so the point serializes as (0, 0) until a setter or fromBytes changes
     * it.
     */
    public WaylineActionOrientedShootPoint() {
    }

    /**
     * @Description Writes the fields into the byte array, starting at startIndex.
     * @return the index after the last written byte
     */
    @Override
    public int toBytes(byte[] bytes, int startIndex) {
        // x is written before y, and the returned index is where the caller may write the next
        // value into the same array.
        int curIndex = startIndex;
        curIndex = ByteStreamHelper.integerToBytes(bytes, x, curIndex);
        curIndex = ByteStreamHelper.integerToBytes(bytes, y, curIndex);
        return curIndex;
    }

    /**
     * @Description : 构造WaylineActionOrientedShootPoint对象的构造函数，参数为null时保留默认值0
     * @param x x轴
     * @param y y轴
     */
    public WaylineActionOrientedShootPoint(Integer x, Integer y) {

        // A null argument leaves its coordinate at 0, so (null, 7) gives x 0 and y 7.
        this.x = 0;

        this.y = 0;

        if (x != null) {
            this.x = x;
        }
        if (y != null) {
            this.y = y;
        }
    }

    /**
     * @Description : Converts this WaylineActionOrientedShootPoint object into a byte array.
     * @return byte []
     */
    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    /**
     * @Description : Parses a JSON string.
     * @return WaylineActionOrientedShootPoint, or null if parsing fails
     */
    public static WaylineActionOrientedShootPoint fromJson(String str) {
        WaylineActionOrientedShootPoint value = new WaylineActionOrientedShootPoint();

        try {
            JSONObject jobj = new JSONObject(str);
            // If "y" is missing, getInt throws after x has been set, but the catch discards the
            // whole instance and the caller sees null.
            value.x = jobj.getInt("x");

            value.y = jobj.getInt("y");

        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaylineActionOrientedShootPoint)) {
            return false;
        }
        WaylineActionOrientedShootPoint asThis = (WaylineActionOrientedShootPoint) obj;

        // Objects.equals tolerates null coordinates, and two points with the same x and y are
        // equal.
        if (!Objects.equals(x, asThis.x)) {
            return false;
        }

        if (!Objects.equals(y, asThis.y)) {
            return false;
        }

        return true;
    }

    /**
     * @Description Reads the fields from the byte array, starting at startIndex.
     * @return the index after the last read byte
     */
    @Override
    public int fromBytes(byte[] bytes, int startIndex) {
        // Reads x then y, matching toBytes. The result casts assume the helper returns Integer
        // objects.
        ByteResult brTmp = null;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, startIndex);
        x = (Integer) brTmp.result;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, brTmp.endIndex);
        y = (Integer) brTmp.result;

        return brTmp.endIndex;
    }

    /**
     * @return x
     */
    public Integer getX() {
        return x;
    }

    /**
     * @return y
     */
    public Integer getY() {
        return y;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal points hash alike.
        return Objects.hash(x, y);
    }

    @Override
    public int serializedLength() {
        int len = 0;

        len += ByteStreamHelper.integerGetLength(x);

        len += ByteStreamHelper.integerGetLength(y);

        return len;
    }

    /**
     * Null is stored as is, and toJson then drops the "x" key.
     */
    public void setX(Integer x) {
        this.x = x;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            // Only non-null coordinates are put, so an instance built by the constructor always
            // carries both keys.
            if (x != null) {
                jobj.put("x", x);
            }

            if (y != null) {
                jobj.put("y", y);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }

    @Override
    public String toString() {
        String out = "";
        if (toJson() != null) {

            out = toJson().toString();
        }

        return out;
    }

}
