/*
 * Decides from stored per-device settings whether a camera image is sent to a remote
 * image-processing service, sends it, and post-processes the detections that come back. The
 * constructor loads every flag once from ADSharedPreferences, and all methods read those fields,
 * so settings changed later are only seen by a new instance. filterResults and matchResults both
 * take the response text, use only its first line, and expect a JSON array of objects that each
 * carry a class_name. putConfig and getConfig write and read the camera's detection configuration
 * at a separate endpoint keyed by the device serial number.
 */
package com.jalvadex.common.utils;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvadex.common.R;
import com.jalvadex.common.content.Content;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BrainFrameUtils {

    /**
     * Per-device detection switches. matchResults counts a class only when its flag is exactly 1,
     * while filterResults keeps a class for any non-zero flag. iBrainFrame holds a stored value
     * that is compared with the resource id R.string.key_device_settings_securitymode; when they
     * are equal, detection is treated as off in sendBrainFrame, putConfig and matchResults.
     */
    int iVehicle, iBike, iMask, iPet, iPerson, iBrainFrame;
    /**
     * App-wide alert switches, read without the serial prefix. sendBrainFrame only sends when at
     * least one of vibrate, notify or boxes equals 1.
     */
    int iVibrate;
    int iNotify;
    int iBoxes;
    /**
     * JSON object text mapping class name to count, e.g. {"person":2}, or empty when nothing has
     * been saved. matchResults compares new counts with this snapshot taken at construction.
     */
    String strLastCounts;
    String deviceSn;
    Context mContext;

    /**
     * Device keys are the serial number plus a suffix, e.g. sn CAM1 reads CAM1detection_vehicle.
     * The defaults turn vibrate off, notify and boxes on, every detection class off, and leave the
     * saved counts empty. The casts rely on ADSharedPreferences returning an Integer or String of
     * the same type as the default.
     */
    public BrainFrameUtils(Context context, String sn) {
        iVibrate = (Integer) ADSharedPreferences.get(context, Content.APP_ALERTS_VIBRATE, 0);
        iNotify = (Integer) ADSharedPreferences.get(context, Content.APP_ALERTS_NOTIFY, 1);
        iBoxes = (Integer) ADSharedPreferences.get(context, Content.APP_ALERTS_BOXES, 1);

        iVehicle = (Integer) ADSharedPreferences.get(context, sn + "detection_vehicle", 0);
        iBike = (Integer) ADSharedPreferences.get(context, sn + "detection_bike", 0);
        iPet = (Integer) ADSharedPreferences.get(context, sn + "detection_pet", 0);
        iMask = (Integer) ADSharedPreferences.get(context, sn + "detection_mask", 0);
        iPerson = (Integer) ADSharedPreferences.get(context, sn + "detection_person", 0);
        iBrainFrame = (Integer) ADSharedPreferences.get(context, sn + "brainframe_features", 0);

        strLastCounts = (String) ADSharedPreferences.get(context, sn + "brainframe_last_count", "");
        this.deviceSn = sn;
        this.mContext = context;


    }

    /**
     * Returns null without any network call unless a detection class is on, security mode is not
     * selected, an alert switch equals 1 and url is non-null. Otherwise it blocks on a synchronous
     * POST, so it must run off the main thread, and the caller owns and must close the returned
     * Response. boFilter is not read.
     */
    public Response sendBrainFrame(String url, boolean boFilter) throws IOException {
        Response response = null;
        if ((iVehicle != 0 || iBike != 0 || iPet != 0 || iMask != 0 || iPerson != 0) && iBrainFrame != R.string.key_device_settings_securitymode) {
            String strPlugins = "[";
            // This fragment carries the closing braces for both the options object and the whole
            // metadata object, so it must stay last in the string.
            String strSettings = "\"options\": { \"detector_person_and_vehicle_fast\": {\"max_detection_overlap\": 0.6}}}";

            strPlugins += "\"detector_person_and_vehicle_fast\"";
            String sComma = ",";

            // The same three plugins are requested whichever detection classes are on; classes the
            // user turned off are removed afterwards by filterResults.
            strPlugins += sComma + "\"detector_face_openvino\",\"classifier_mask_openvino\"";


            if ((iVibrate == 1 || iBoxes == 1 || iNotify == 1) && url != null) {
                // Traced result: metadata becomes {
                // "plugins":["detector_person_and_vehicle_fast","detector_face_openvino","classifier_mask_openvino"],"options":
                // {...}} with balanced braces. Only the image URL is sent, not the image bytes.
                strPlugins += "]," + strSettings;
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();

                RequestBody body;

                body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)


                        .addFormDataPart("metadata", "{ \"plugins\":" + strPlugins)
                        .addFormDataPart("image_url", url)
                        .build();
                Request request = new Request.Builder()
                        .url("https://brainframe-api.example/dev/process-image")
                        .method("POST", body)
                        .addHeader("content-type", "multipart/form-data")
                        .addHeader("Authorization", "Bearer YOUR_API_TOKEN")

                        .build();

                response = client.newCall(request).execute();
            }
        }
        return response;
    }

    /**
     * Sends a synchronous PUT whose body holds a single key, camera_mode, whose value is the five
     * detection flags serialised as a JSON string. In security mode all five flags are sent as 0.
     * The caller owns and must close the Response.
     */
    public Response putConfig() throws IOException {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        MediaType mediaType = MediaType.parse("text/plain");
        JSONObject jsonParam = new JSONObject();

        Boolean boBFenabled = true;
        if (iBrainFrame == R.string.key_device_settings_securitymode)
            boBFenabled = false;
        try
        {
            // JSONObject.wrap boxes the int. A JSONException is only printed, and the body then
            // holds whichever keys were already put.
            jsonParam.put("iPet", JSONObject.wrap(boBFenabled ? iPet : 0));
            jsonParam.put("iPerson", JSONObject.wrap(boBFenabled ? iPerson : 0));
            jsonParam.put("iBike", JSONObject.wrap(boBFenabled ? iBike : 0));
            jsonParam.put("iVehicle", JSONObject.wrap(boBFenabled ? iVehicle : 0));
            jsonParam.put("iMask", JSONObject.wrap(boBFenabled ? iMask : 0));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Inner quotes are escaped by hand so the object nests as a string, e.g. {"iPet":1} is
        // sent as {"camera_mode": "{\"iPet\":1}"}.
        RequestBody body = RequestBody.create(mediaType,"{\"camera_mode\": \"" + jsonParam.toString().replace("\"", "\\\"") + "\"}");
        Request request = new Request.Builder()
                .url("https://camera-config.example/dev/camera/" + deviceSn + "/configuration")
                .method("PUT", body)
                .addHeader("Content-Type", "text/plain")
                .build();

        Response response = client.newCall(request).execute();
        return response;
    }

    /**
     * Synchronous GET of the same configuration path that putConfig writes. The body is returned
     * unparsed, and the caller must close the Response.
     */
    public Response getConfig() throws IOException {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .url("https://camera-config.example/dev/camera/" + deviceSn + "/configuration")
                .method("GET", null)
                .build();
        Response response= client.newCall(request).execute();
        return response;
    }

    /**
     * Drops detections whose class is switched off (flag 0) and returns the rest as a compact JSON
     * array string. Null, empty, "[]" and "null" are returned exactly as given. Anything after the
     * first newline is lost from the result. Example: with iPerson 0 and iVehicle 1,
     * [{"class_name":"person"},{"class_name":"vehicle"}] becomes [{"class_name":"vehicle"}].
     */
    public String filterResults(String bfResponse) {


        if (bfResponse == null || bfResponse.isEmpty() || bfResponse.equals("[]") || bfResponse.equals("null"))
            return bfResponse;

        String[] splitResponse = bfResponse.split("\n", 2);
        bfResponse = splitResponse[0];

        JsonArray ojarray = new JsonArray();

        try {
            JsonElement jelement = new JsonParser().parse(bfResponse);
            JsonArray jarray = jelement.getAsJsonArray();
            // Classes with no branch below, such as unknown names, are always kept. The pet flag
            // covers pet, cat, dog and bird, and the mask flag covers face.
            for (int i = 0; i < jarray.size(); i++) {
                String jobj2 = jarray.get(i).getAsJsonObject().get("class_name").getAsString();
                if (iPerson == 0 && jobj2.equals("person")) {

                } else if (iVehicle == 0 && jobj2.equals("vehicle")) {

                } else if (iBike == 0 && jobj2.equals("bike")) {

                } else if (iPet == 0 && jobj2.equals("pet")) {

                } else if (iPet == 0 && jobj2.equals("cat")) {

                } else if (iPet == 0 && jobj2.equals("dog")) {

                } else if (iPet == 0 && jobj2.equals("bird")) {

                } else if (iMask == 0 && jobj2.equals("face")) {

                }
               else {
                    ojarray.add(jarray.get(i));
                }

            }
            // Only reached when the whole array is read. On any exception, including an element
            // without class_name, the method returns the first line unfiltered.
            bfResponse = ojarray.toString();
        } catch (Exception e) {
            Log.e("BrainFrameUtils", "filterResults: invalid Json array", e);
        }
        return bfResponse;

    }

    // Returns true when the detected counts differ from the last saved counts
    public Boolean matchResults(String bfResponse)
    {
        // matchAll becomes true only after parsing succeeds, and the result is its negation. Null
        // input gives true; all classes off or security mode also gives true; a parse failure
        // gives false.
        Boolean matchAll = false;
        Map<String, Integer> counts = new ArrayMap<>();

        if (bfResponse == null) return true;


        // As in filterResults, only the first line is parsed.
        String[] splitResponse = bfResponse.split("\n", 2);
        bfResponse = splitResponse[0];

        if ((iVehicle != 0 || iBike != 0 || iMask != 0 || iPet != 0 || iPerson != 0) && iBrainFrame != R.string.key_device_settings_securitymode
                ) {
            JsonArray ojarray = new JsonArray();
            try {
                JsonElement jelement = new JsonParser().parse(bfResponse);
                JsonArray jarray = jelement.getAsJsonArray();
                for (int i = 0; i < jarray.size(); i++) {
                    // If an element cannot be read as an object, the loop stops early and the
                    // comparison below uses the counts tallied so far.
                    JsonElement extra_data = null;
                    try {
                        extra_data = jarray.get(i).getAsJsonObject().get("extra_data");
                    } catch (Exception e) {
                        Log.e("AlertsFragment", "start: invalid Json array", e);
                        break;
                    }
                    String jobj2 = jarray.get(i).getAsJsonObject()
                            .get("class_name").getAsString();
                    // A face is counted only when mask_confidence is below -0.6, under the label
                    // "No mask". For example, -0.7 is counted, while -0.5 stays "face", matches no
                    // branch and is not counted.
                    if (jobj2.equals("face")) {
                        Double mask_confidence = extra_data.getAsJsonObject()
                                .get("mask_confidence").getAsDouble();

                        if (mask_confidence < -0.6)
                            jobj2 = "No mask";

                    }
                    // Each class is tallied under its own name, so cat, dog and bird get separate
                    // keys even though they share the pet flag.
                    if (iPerson == 1 && jobj2.equals("person")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }
                    } else if (iVehicle == 1 && jobj2.equals("vehicle")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }
                    } else if (iBike == 1 && jobj2.equals("bike")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }
                    } else if (iPet == 1 && jobj2.equals("pet")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }
                    } else if (iPet == 1 && jobj2.equals("cat")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }

                    } else if (iPet == 1 && jobj2.equals("dog")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }

                    } else if (iPet == 1 && jobj2.equals("bird")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }

                    } else if (iMask == 1 && jobj2.equals("No mask")) {
                        if (counts.containsKey(jobj2)) {
                            counts.put(jobj2, counts.get(jobj2).intValue() + 1);
                        } else {
                            counts.put(jobj2, 1);
                        }
                    }
                }

                // jsonParam receives the new counts and becomes the saved snapshot. It replaces
                // the previous snapshot even when nothing changed.
                JSONObject jsonParam = new JSONObject();
                Set<String> keys = counts.keySet();

                JsonObject jobjCount2 = null;

                // With no saved snapshot, jobjCount2 stays null, so any counted class counts as a
                // change. With no counts and no snapshot, the result is false.
                if (!strLastCounts.isEmpty()) {
                    JsonElement jelementCounts2 = new JsonParser().parse(strLastCounts);
                    jobjCount2 = jelementCounts2.getAsJsonObject();

                }
                matchAll = true;
                // Example: saved {"person":2}; new counts person 2 return false, person 3 return
                // true, and person 2 with dog 1 return true.
                for (String key : keys) {
                    try
                    {

                                // A class new since last time marks a change too.
                                if (jobjCount2 == null
                                        || !jobjCount2.has(key) || counts.get(key).intValue() != jobjCount2.get(key).getAsInt())
                                    matchAll = false;
                                jsonParam.put(key,JSONObject.wrap(counts.get(key)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                };
                // So does a class missing since last time: the saved counts then hold more classes.
                if (jobjCount2 != null && jobjCount2.size() != keys.size())
                    matchAll = false;
                // Written under the same serial-prefixed key the constructor reads. The
                // strLastCounts field keeps the value it had at construction.
                ADSharedPreferences.put(mContext, deviceSn + "brainframe_last_count", jsonParam.toString());
                if (matchAll) return false;
                else return true;


            } catch (Exception e) {
                // Any parse failure, including unreadable saved counts, returns false, the same
                // answer as no change, and nothing is saved.
                Log.e("BrainFrameUtils", "filterResults: invalid Json array", e);
                return false;
            }
        }

        return true;

    }
}
