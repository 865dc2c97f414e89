/*
 * Holds a width and a height as integers, both defaulting to 0, and converts them to and from a
 * JSON object and a byte buffer. serializedLength gives the buffer size used by toBytes().
 * toBytes(bytes, start) writes width then height, and fromBytes reads them back in that order and
 * returns the index after them. fromJson returns null unless both keys parse as ints.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

public class WaylineActionOrientedShootSize implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**默认值：0**/
    Integer width = 0;
    /**默认值：0**/
    Integer height = 0;

    /**
     * Width and height start at 0, so a fresh instance compares equal to one built with (null,
     * null).
     */
    public WaylineActionOrientedShootSize() {
    }

    /**
     * @Description Writes the fields into the byte array, starting at startIndex.
     * @return the index after the last written byte
     */
    @Override
    public int toBytes(byte[] bytes, int startIndex) {
        // Writes width before height. fromBytes depends on this order, so a round trip through
        // toBytes and fromBytes restores the same values only while both keep it.
        int curIndex = startIndex;
        curIndex = ByteStreamHelper.integerToBytes(bytes, width, curIndex);
        curIndex = ByteStreamHelper.integerToBytes(bytes, height, curIndex);
        return curIndex;
    }

    /**
     * @Description : 构造WaylineActionOrientedShootSize对象的构造函数，参数为null时保留默认值0
     * @param width 宽度
     * @param height 高度
     */
    public WaylineActionOrientedShootSize(Integer width, Integer height) {

        // Zeroing both fields first is what makes a null argument mean 0. For example, (640, null)
        // gives width 640 and height 0.
        this.width = 0;

        this.height = 0;

        if (width != null) {
            this.width = width;
        }
        if (height != null) {
            this.height = height;
        }
    }

    /**
     * @Description : Converts this WaylineActionOrientedShootSize object into a byte array.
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
     * @return WaylineActionOrientedShootSize, or null if parsing fails
     */
    public static WaylineActionOrientedShootSize fromJson(String str) {
        WaylineActionOrientedShootSize value = new WaylineActionOrientedShootSize();

        try {
            JSONObject jobj = new JSONObject(str);
            // A non-integer or absent "width" or "height" makes getInt throw. The instance is then
            // dropped and null is returned, never a size with one field filled.
            value.width = jobj.getInt("width");

            value.height = jobj.getInt("height");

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
        if (!(obj instanceof WaylineActionOrientedShootSize)) {
            return false;
        }
        // The instanceof check above already excluded null and other types, so this cast cannot
        // fail.
        WaylineActionOrientedShootSize asThis = (WaylineActionOrientedShootSize) obj;

        // Both dimensions must match. Objects.equals also treats two null values as equal.
        if (!Objects.equals(width, asThis.width)) {
            return false;
        }

        if (!Objects.equals(height, asThis.height)) {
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
        // Replaces width and height with the decoded values. The returned endIndex sits just past
        // height in the buffer.
        ByteResult brTmp = null;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, startIndex);
        width = (Integer) brTmp.result;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, brTmp.endIndex);
        height = (Integer) brTmp.result;

        return brTmp.endIndex;
    }

    /**
     * @return height
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * @return width
     */
    public Integer getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Built from the same fields equals checks, keeping hash and equality consistent.
        return Objects.hash(width, height);
    }

    @Override
    public int serializedLength() {
        // Adds the helper's length for width and for height. toBytes() allocates exactly this many
        // bytes.
        int len = 0;

        len += ByteStreamHelper.integerGetLength(width);

        len += ByteStreamHelper.integerGetLength(height);

        return len;
    }

    /**
     * Stores null as given, whereas the constructor would turn it into 0.
     */
    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            // A null dimension is left out of the JSON, and fromJson on such output returns null
            // because it needs both keys.
            if (width != null) {
                jobj.put("width", width);
            }

            if (height != null) {
                jobj.put("height", height);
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
