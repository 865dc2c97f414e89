/*
 * Holds three gimbal angles, pitch, roll and yaw, as Double values starting at 0.0. It moves them
 * between fields, JSON and a byte buffer through the same helpers and call order as the other
 * mission value classes. serializedLength sizes the buffer for toBytes(), and the three angles are
 * written and read in the fixed order pitch, roll, yaw. fromJson builds a new instance, and
 * fromBytes fills the existing one.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

/**云台姿态信息。**/
public class WaylineActionOrientedPhotoGimbalStateInformation
        implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**云台姿态角<br>默认值：0**/
    Double pitch = 0.0;
    /**云台姿态角<br>默认值：0**/
    Double roll = 0.0;
    /**云台姿态角<br>默认值：0**/
    Double yaw = 0.0;

    /**
     * All three angles stay at 0.0 until set, so serializing a fresh instance writes three zero
     * doubles.
     */
    public WaylineActionOrientedPhotoGimbalStateInformation() {
    }

    /**
     * @Description Writes the fields into the byte array, starting at startIndex.
     * @return the index after the last written byte
     */
    @Override
    public int toBytes(byte[] bytes, int startIndex) {
        // The write order pitch, roll, yaw is the layout fromBytes expects. Swapping two lines
        // here without doing the same there would silently exchange the angles.
        int curIndex = startIndex;
        curIndex = ByteStreamHelper.doubleToBytes(bytes, pitch, curIndex);
        curIndex = ByteStreamHelper.doubleToBytes(bytes, roll, curIndex);
        curIndex = ByteStreamHelper.doubleToBytes(bytes, yaw, curIndex);
        return curIndex;
    }

    /**
     * @Description : 构造WaylineActionOrientedPhotoGimbalStateInformation对象的构造函数，参数为null时保留默认值0
     * @param pitch 俯仰角
     * @param roll 横滚角
     * @param yaw 偏航角
     */
    public WaylineActionOrientedPhotoGimbalStateInformation(Double pitch, Double roll, Double yaw) {

        // The fields are zeroed first so that a null argument leaves 0.0. For example, (null, 0.0,
        // 90.0) gives pitch 0.0, roll 0.0 and yaw 90.0.
        this.pitch = 0.0;

        this.roll = 0.0;

        this.yaw = 0.0;

        if (pitch != null) {
            this.pitch = pitch;
        }
        if (roll != null) {
            this.roll = roll;
        }
        if (yaw != null) {
            this.yaw = yaw;
        }
    }

    /**
     * @Description : Converts this WaylineActionOrientedPhotoGimbalStateInformation object into a byte array.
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
     * @return WaylineActionOrientedPhotoGimbalStateInformation, or null if parsing fails
     */
    public static WaylineActionOrientedPhotoGimbalStateInformation fromJson(String str) {
        WaylineActionOrientedPhotoGimbalStateInformation value =
                new WaylineActionOrientedPhotoGimbalStateInformation();

        try {
            JSONObject jobj = new JSONObject(str);
            // getDouble also accepts a JSON integer, so "pitch":5 becomes 5.0. A missing key or a
            // non-numeric value throws, and the method then returns null.
            value.pitch = jobj.getDouble("pitch");

            value.roll = jobj.getDouble("roll");

            value.yaw = jobj.getDouble("yaw");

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
        if (!(obj instanceof WaylineActionOrientedPhotoGimbalStateInformation)) {
            return false;
        }
        WaylineActionOrientedPhotoGimbalStateInformation asThis =
                (WaylineActionOrientedPhotoGimbalStateInformation) obj;

        // Objects.equals here goes through Double.equals, which treats NaN as equal to NaN but 0.0
        // as different from -0.0. hashCode follows the same rule.
        if (!Objects.equals(pitch, asThis.pitch)) {
            return false;
        }

        if (!Objects.equals(roll, asThis.roll)) {
            return false;
        }

        if (!Objects.equals(yaw, asThis.yaw)) {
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
        // Each read begins at the previous endIndex. The returned index points just past yaw,
        // where any following data starts.
        ByteResult brTmp = null;

        brTmp = ByteStreamHelper.doubleFromBytes(bytes, startIndex);
        pitch = (Double) brTmp.result;

        brTmp = ByteStreamHelper.doubleFromBytes(bytes, brTmp.endIndex);
        roll = (Double) brTmp.result;

        brTmp = ByteStreamHelper.doubleFromBytes(bytes, brTmp.endIndex);
        yaw = (Double) brTmp.result;

        return brTmp.endIndex;
    }

    /**
     * @return pitch
     */
    public Double getPitch() {
        return pitch;
    }

    /**
     * @return roll
     */
    public Double getRoll() {
        return roll;
    }

    /**
     * @return yaw
     */
    public Double getYaw() {
        return yaw;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pitch, roll, yaw);
    }

    @Override
    public int serializedLength() {
        int len = 0;

        len += ByteStreamHelper.doubleGetLength(pitch);

        len += ByteStreamHelper.doubleGetLength(roll);

        len += ByteStreamHelper.doubleGetLength(yaw);

        return len;
    }

    /**
     * Accepts null, unlike the constructor. toJson then omits that angle.
     */
    public void setPitch(Double pitch) {
        this.pitch = pitch;
    }

    public void setRoll(Double roll) {
        this.roll = roll;
    }

    public void setYaw(Double yaw) {
        this.yaw = yaw;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            // org.json rejects NaN and infinite doubles with an exception. The catch below then
            // returns the object holding only the angles put before the failing one.
            if (pitch != null) {
                jobj.put("pitch", pitch);
            }

            if (roll != null) {
                jobj.put("roll", roll);
            }

            if (yaw != null) {
                jobj.put("yaw", yaw);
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
