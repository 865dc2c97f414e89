// Stand-in for DJI's wayline SDK (not served): a value that renders itself as JSON.
package dji.sdk.wpmz.value.base;

import org.json.JSONObject;

public interface DJIValue {
    JSONObject toJson();
}
