/*
 * Draws detection results onto a copy of an alert image and shows the copy in an ImageView. The
 * detection JSON is first passed through BrainFrameUtils.filterResults. getMaxBox then scans that
 * filtered JSON and records the largest box area for each class. start walks the same JSON with
 * the same rules: a face whose mask_confidence is below -0.6 is relabelled "No mask", only
 * detections above 0.6 confidence are kept, and a box's area comes from corners 0 and 2. For each
 * kept detection it draws a label and, when the boxes preference is 1, a coloured outline, then
 * adds a watermark if anything was drawn.
 */
package com.jalvadex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvadex.common.content.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawBoxes {

    /**
     * The annotated copy is what ends up in imageView; the resource itself when the detections
     * cannot be read or nothing is to be drawn.
     */
    public void start(Context context, String bfResponse, String alarmType, @NonNull Bitmap resource, ImageView imageView, String waterMark, String deviceSn) {
        // 這裡設定在影片分頁中的照片要不要畫方框，
        // 這裡在設定裝置中的「警報內容圖片」的格式
        // 選項有「原始圖」跟「圖片特效」 ,預設是「圖片特效」
        int boxes = (int) ADSharedPreferences.get(context, Content.APP_ALERTS_BOXES, 1);
        // Set to true once any label or outline is drawn, and the watermark is only added when it
        // is true.
        boolean boWaterMark = false;
        BrainFrameUtils bfUtils = new BrainFrameUtils(context, deviceSn);
        // Both getMaxBox and the drawing loop below read this filtered string, not bfResponse, so
        // the areas in maxBox match the boxArea values computed in the loop.
        String filtered = bfUtils.filterResults(bfResponse);
        // Pixel count of the source image; for example 640 x 480 gives 307200, which makes the 40%
        // cut-off 122880.
        int totalArea = resource.getHeight() * resource.getWidth();

        // A null result, an empty string, or the literal text "null" or "[]" skips all drawing,
        // and the original resource is shown as it is.
        if (filtered != null && !filtered.equals("null") && !filtered.equals("[]") && !filtered.isEmpty()) {
            Map<String, Integer> maxBox = getMaxBox(filtered);

            JsonParser parser = new JsonParser();

            try {
                JsonElement jelement = parser.parse(filtered);
                JsonArray jarray = jelement.getAsJsonArray();
                Paint paint = new Paint();
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.STROKE);
                Paint textpaint = new Paint();
                // The alpha byte 0xAA makes the label and watermark text partly transparent white.
                textpaint.setColor(0xAAffffff);
                textpaint.setStyle(Paint.Style.FILL);
                textpaint.setTextSize(20);
                // A Canvas needs a mutable bitmap, so drawing goes onto an ARGB_8888 copy and
                // resource itself is left untouched until it is swapped at the end.
                Bitmap mutableBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                Canvas c = new Canvas(mutableBitmap);
                c.drawBitmap(resource, 0, 0, null);
                for (int i = 0; i < jarray.size(); i++) {
                    JsonElement extraData;
                    try {
                        // An element that is not a JSON object ends the loop with break, so later
                        // detections are not drawn, but whatever was already drawn is still shown.
                        extraData = jarray.get(i).getAsJsonObject().get("extra_data");
                    } catch (Exception e) {
                        Log.e("DrawBoxes", "start: invalid Json array", e);
                        break;
                    }

                    // A missing extra_data or detection_confidence throws here and goes to the
                    // outer catch, which skips the swap at the end, so the unannotated resource is
                    // shown.
                    Double confidence =
                            extraData
                                    .getAsJsonObject()
                                    .get("detection_confidence")
                                    .getAsDouble();

                    String className = jarray.get(i).getAsJsonObject().get("class_name").getAsString();

                    if (className.equals("face")) {
                        // Only faces carry mask_confidence; for example -0.7 turns the label into
                        // "No mask", while -0.5 keeps "face". The new label also picks the colour
                        // and the maxBox key.
                        Double mask_confidence = extraData
                                .getAsJsonObject()
                                .get("mask_confidence")
                                .getAsDouble();
                        String maskLabel = jarray.get(i).getAsJsonObject().get("attributes").getAsJsonObject().get("mask").getAsString();
                        if(mask_confidence < -0.6) {
                            className = "No mask";
                         }
                    }


                    // Checks that the confidence is above a set threshold
                    if (confidence > 0.6) {
                        // Gets coordinates for the boxes
                        JsonArray coords = jarray.get(i).getAsJsonObject().get("coords").getAsJsonArray();

                        // Corners 0 and 2 are taken as opposite corners: (10,20) and (110,220)
                        // give length 100 and width 200, so boxArea is 20000.
                        int length = coords.get(2).getAsJsonArray().get(0).getAsInt() - coords.get(0).getAsJsonArray().get(0).getAsInt();
                        int width = coords.get(2).getAsJsonArray().get(1).getAsInt() - coords.get(0).getAsJsonArray().get(1).getAsInt();
                        int boxArea = length * width;
                        // If biggest box is at least 40% of the image, only draw biggest of its kind
                        if (maxBox.get(className) >= totalArea * 0.4 && boxArea != maxBox.get(className)) {
                            // With a 640 x 480 image, a largest person box of 150000 is at least
                            // 122880, so every person box whose area differs from 150000 is
                            // skipped. Boxes of exactly equal area are all drawn.
                            continue;
                        }
                        List<Point> list = new ArrayList<>();
                        Path path = new Path();
                        for (int j = 0; j < coords.size(); j++) {
                            JsonArray points = coords.get(j).getAsJsonArray();
                            // Negative coordinates are clamped to 0; coordinates past the right or
                            // bottom edge are passed on unchanged.
                            int startX = points.get(0).getAsInt() > 0 ? points.get(0).getAsInt() : 0;
                            int startY = points.get(1).getAsInt() > 0 ? points.get(1).getAsInt() : 0;
                            // list collects the clamped corners, and it is used only by the
                            // println after the loop.
                            list.add(new Point(startX, startY));
                            // A person is only labelled and outlined when the alarm type is "0"
                            if (!alarmType.equals("0") && className.equals("person")) {
                                // The skip comes after the point is added to list. A person under
                                // any other alarm type therefore gets no label and no path, and
                                // does not set boWaterMark.
                                continue;
                            }
                            // The first corner carries the label and starts the path. The label is
                            // drawn whatever the boxes value is, so a value other than 1 gives
                            // labels without outlines.
                            if (j == 0) {
                                if (boxes == 1) {
                                    path.moveTo(startX, startY);
                                }
                                float w2 = textpaint.measureText(className);
                                // The baseline is startY when startY is above 20, and 20
                                // otherwise. For example, startY 50 stays at 50, while startY 8
                                // moves down to 20 so the 20-pixel text stays inside the top edge.
                                c.drawText(className, startX, (startY > 20?startY - 20:0) + 20, textpaint);
                                boWaterMark = true;
                            } else {
                                if (boxes == 1) {
                                    path.lineTo(startX, startY);
                                }
                            }
                        }
                        if (boxes == 1 && !path.isEmpty()) {
                            // close joins the last corner back to the first, so four corners give
                            // a four-sided outline.
                            path.close();
                        }
                        // 這裡依照類別去給框框指定顏色
                        if (className.equals("person") || className.equals("face")) {
                            // paint is shared across the loop, so a class missing from this list
                            // keeps the colour set for the previous detection, and green for the
                            // first one.
                            paint.setColor(Color.GREEN);
                        } else if (className.equals("bike")) {
                            paint.setColor(Color.YELLOW);
                        } else if (className.equals("vehicle")) {
                            paint.setColor(Color.MAGENTA);
                        } else if (className.equals("No mask")) {
                            paint.setColor(Color.RED);
                        } else if (className.equals("pet") || className.equals("cat") || className.equals("dog") || className.equals("bird")) {
                            paint.setColor(Color.BLUE);
                        }
                        if (boxes == 1 && !path.isEmpty()) {
                            // The empty-path check leaves out skipped persons, whose path never
                            // receives a point.
                            c.drawPath(path, paint);
                            boWaterMark = true;
                        }
                        System.out.println(list);
                    }
                }
                // 這裡設定在影片分頁中的照片要不要顯示水印，
                if (!waterMark.isEmpty() && boWaterMark) {
                    float w = textpaint.measureText(waterMark);
                    textpaint.setColor(0xAAffffff);
                    // The x position is width minus 1.2 times the text width; for example 640 -
                    // 1.2 x 100 = 520. The baseline sits on the bottom row of the bitmap.
                    c.drawText(waterMark, (float) ((float) resource.getWidth() - w * 1.2), resource.getHeight(), textpaint);
                }
                // This is reached only when the loop finishes without an exception, so a partly
                // drawn copy is never shown.
                resource = mutableBitmap;
            } catch (Exception e) {
                Log.e("DrawBoxes", "start: invalid Json array", e);
            }
        }
        imageView.setImageBitmap(resource);
    }

    /**
     * Maps each class name to the largest box area among its detections above 0.6 confidence,
     * using the same relabelling and corner rule as start. It returns an empty map for null input,
     * and only the entries gathered before a parse error if one occurs.
     */
    Map<String, Integer> getMaxBox(String bfResponse) {
        Map<String, Integer> classMap = new HashMap<>();

        if (bfResponse == null) {
            return classMap;
        }

        JsonParser parser = new JsonParser();
        JsonArray boxes = new JsonArray();

        try {
            JsonElement jelement = parser.parse(bfResponse);
            JsonArray jarray = jelement.getAsJsonArray();
            for (int i = 0; i < jarray.size(); i++) {

                JsonElement extraData;
                try {
                    extraData = jarray.get(i).getAsJsonObject().get("extra_data");
                } catch (Exception e) {
                    Log.e("DrawBoxes", "start: invalid Json array", e);
                    break;
                }

                Double confidence =
                        extraData
                                .getAsJsonObject()
                                .get("detection_confidence")
                                .getAsDouble();

                String className = jarray.get(i).getAsJsonObject().get("class_name").getAsString();

                if (className.equals("face")) {
                    Double mask_confidence = extraData
                            .getAsJsonObject()
                            .get("mask_confidence")
                            .getAsDouble();

                    if(mask_confidence < -0.6) {
                        className = "No mask";
                    }
                }

                // Checks that the confidence is above a set threshold
                if (confidence > 0.6) {
                    // Gets coordinates for the boxes
                    JsonArray coords = jarray.get(i).getAsJsonObject().get("coords").getAsJsonArray();

                    int length = coords.get(2).getAsJsonArray().get(0).getAsInt() - coords.get(0).getAsJsonArray().get(0).getAsInt();
                    int width = coords.get(2).getAsJsonArray().get(1).getAsInt() - coords.get(0).getAsJsonArray().get(1).getAsInt();
                    int boxArea = length * width;
                    // Only a strictly larger area replaces the stored one; for example areas 5000,
                    // 8000, 8000 leave 8000 stored.
                    if (!classMap.containsKey(className) || classMap.get(className) < boxArea) {
                        classMap.put(className, boxArea);
                    }
                }
            }
        } catch (Exception e) {
            // Entries gathered before the exception stay in the returned map.
            Log.e("BrainFrameUtils", "filterResults: invalid Json array", e);
        }
        return classMap;
    }
}
