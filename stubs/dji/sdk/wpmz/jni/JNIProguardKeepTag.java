// Stand-in for DJI's wayline SDK (not served): the marker its value classes carry.
package dji.sdk.wpmz.jni;

public interface JNIProguardKeepTag {
}
