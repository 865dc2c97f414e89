/*
 * Holds three integer settings, camera_type, payloadPositionIndex and gimbal_port, each starting
 * at 0, and converts them to and from a JSON object and a byte buffer. On the byte path,
 * serializedLength sums each field's length from ByteStreamHelper. toBytes() allocates that many
 * bytes, and toBytes(bytes, start) writes the fields in a fixed order that fromBytes reads back in
 * the same order. JSON leaves through toJson, which toString reuses, and enters through the static
 * fromJson, which needs all three keys.
 */
package dji.sdk.wpmz.value.mission;

import dji.sdk.wpmz.jni.JNIProguardKeepTag;
import dji.sdk.wpmz.value.ByteResult;
import dji.sdk.wpmz.value.ByteStream;
import dji.sdk.wpmz.value.ByteStreamHelper;
import dji.sdk.wpmz.value.base.DJIValue;

import java.util.Objects;

import org.json.JSONObject;

/**无人机信息。**/
public class WaylineActionOrientedPhotoDeviceInformation implements DJIValue, JNIProguardKeepTag, ByteStream {

    /**相机类型<br>默认值：0**/
    Integer camera_type = 0;
    /**云台挂载位置（云台在无人机上安装的位置）<br>默认值：0**/
    Integer payloadPositionIndex = 0;
    /**云台挂载端口（当前所使用的云台安装端口索引）<br>默认值：0**/
    Integer gimbal_port = 0;

    /**
     * Keeps every field at its initializer value of 0, so toJson on a fresh instance writes all
     * three keys with 0.
     */
    public WaylineActionOrientedPhotoDeviceInformation() {
    }

    /**
     * @Description Writes the fields into the byte array, starting at startIndex.
     * @return the index after the last written byte
     */
    @Override
    public int toBytes(byte[] bytes, int startIndex) {
        // Each helper call returns the index just past its own bytes. The order camera_type,
        // payloadPositionIndex, gimbal_port must match fromBytes, or a round trip puts values into
        // the wrong fields.
        int curIndex = startIndex;
        curIndex = ByteStreamHelper.integerToBytes(bytes, camera_type, curIndex);
        curIndex = ByteStreamHelper.integerToBytes(bytes, payloadPositionIndex, curIndex);
        curIndex = ByteStreamHelper.integerToBytes(bytes, gimbal_port, curIndex);
        return curIndex;
    }

    /**
     * @Description : 构造WaylineActionOrientedPhotoDeviceInformation对象的构造函数，参数为null时保留默认值0
     * @param camera_type 相机类型
     * @param payloadPositionIndex 云台挂载位置
     * @param gimbal_port 云台挂载端口
     */
    public WaylineActionOrientedPhotoDeviceInformation(Integer camera_type, Integer payloadPositionIndex,
            Integer gimbal_port) {

        // Every field is reset to 0 before the arguments are checked, so (null, 2, null) yields
        // camera_type 0, payloadPositionIndex 2 and gimbal_port 0.
        this.camera_type = 0;

        this.payloadPositionIndex = 0;

        this.gimbal_port = 0;

        if (camera_type != null) {
            this.camera_type = camera_type;
        }
        if (payloadPositionIndex != null) {
            this.payloadPositionIndex = payloadPositionIndex;
        }
        if (gimbal_port != null) {
            this.gimbal_port = gimbal_port;
        }
    }

    /**
     * @Description : Converts this WaylineActionOrientedPhotoDeviceInformation object into a byte array.
     * @return byte []
     */
    @Override
    public byte[] toBytes() {
        // The buffer is sized by serializedLength(), so that method and toBytes(bytes, 0) must
        // cover the same fields.
        byte[] bytes = new byte[serializedLength()];
        toBytes(bytes, 0);
        return bytes;
    }

    /**
     * @Description : Parses a JSON string.
     * @return WaylineActionOrientedPhotoDeviceInformation, or null if parsing fails
     */
    public static WaylineActionOrientedPhotoDeviceInformation fromJson(String str) {
        WaylineActionOrientedPhotoDeviceInformation value = new WaylineActionOrientedPhotoDeviceInformation();

        try {
            JSONObject jobj = new JSONObject(str);
            // getInt throws when a key is missing or its value cannot be read as an int. So
            // {"camera_type":1} alone yields null rather than an object with two zero fields.
            value.camera_type = jobj.getInt("camera_type");

            value.payloadPositionIndex = jobj.getInt("payloadPositionIndex");

            value.gimbal_port = jobj.getInt("gimbal_port");

        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test below also rejects null, and it lets a subclass compare equal on
        // these three fields.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WaylineActionOrientedPhotoDeviceInformation)) {
            return false;
        }
        WaylineActionOrientedPhotoDeviceInformation asThis = (WaylineActionOrientedPhotoDeviceInformation) obj;

        // Objects.equals counts two null fields as equal, a case that only arises after a setter
        // is given null.
        if (!Objects.equals(camera_type, asThis.camera_type)) {
            return false;
        }

        if (!Objects.equals(payloadPositionIndex, asThis.payloadPositionIndex)) {
            return false;
        }

        if (!Objects.equals(gimbal_port, asThis.gimbal_port)) {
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
        // Overwrites the fields in place. The endIndex of the last read lets a caller go on
        // decoding whatever follows this object in the same buffer.
        ByteResult brTmp = null;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, startIndex);
        camera_type = (Integer) brTmp.result;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, brTmp.endIndex);
        payloadPositionIndex = (Integer) brTmp.result;

        brTmp = ByteStreamHelper.integerFromBytes(bytes, brTmp.endIndex);
        gimbal_port = (Integer) brTmp.result;

        return brTmp.endIndex;
    }

    /**
     * @Description : 相机类型
     * @return camera_type
     */
    public Integer getCamera_type() {
        return camera_type;
    }

    /**
     * @Description : 当前所使用的云台安装端口索引
     * @return gimbal_port
     */
    public Integer getGimbal_port() {
        return gimbal_port;
    }

    /**
     * @Description : 云台在无人机上安装的位置
     * @return payloadPositionIndex
     */
    public Integer getPayloadPositionIndex() {
        return payloadPositionIndex;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects share a hash code.
        return Objects.hash(camera_type, payloadPositionIndex, gimbal_port);
    }

    @Override
    public int serializedLength() {
        // toBytes() relies on this total to size its buffer.
        int len = 0;

        len += ByteStreamHelper.integerGetLength(camera_type);

        len += ByteStreamHelper.integerGetLength(payloadPositionIndex);

        len += ByteStreamHelper.integerGetLength(gimbal_port);

        return len;
    }

    /**
     * @Description : 相机类型
     */
    public void setCamera_type(Integer camera_type) {
        // The setters store their argument as given, null included, whereas the constructor turns
        // null into 0.
        this.camera_type = camera_type;
    }

    /**
     * @Description : 当前所使用的云台安装端口索引
     */
    public void setGimbal_port(Integer gimbal_port) {
        this.gimbal_port = gimbal_port;
    }

    /**
     * @Description : 云台在无人机上安装的位置
     */
    public void setPayloadPositionIndex(Integer payloadPositionIndex) {
        this.payloadPositionIndex = payloadPositionIndex;
    }

    @Override
    public JSONObject toJson() {
        // A null field is left out instead of being written as JSON null. Because fromJson needs
        // every key, it returns null for such output.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            if (camera_type != null) {
                jobj.put("camera_type", camera_type);
            }

            if (payloadPositionIndex != null) {
                jobj.put("payloadPositionIndex", payloadPositionIndex);
            }

            if (gimbal_port != null) {
                jobj.put("gimbal_port", gimbal_port);
            }

        } catch (Exception e) {
            // A failure is only printed, and jobj keeps whatever keys were put before it.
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
