/*
 * Maps one course entry's JSON object onto a TodaySubjectBean, copying each present key as a
 * string and skipping absent ones. A JSONException is logged and ends the copy early.
 */
package dino.banch.ui.parse;

import android.util.Log;

import dino.banch.bean.TodaySubjectBean;

import org.json.JSONException;
import org.json.JSONObject;

public class TodaySubjectJSONParse {
    public TodaySubjectBean parseJSONObjectToBean(JSONObject json) {
        TodaySubjectBean bean = new TodaySubjectBean();
        try {
            // Every read uses getString, so numeric-looking values reach the bean as text and the
            // caller must convert them if needed.
            if (json.has("beginTime")) {
                bean.beginTime = json.getString("beginTime");
            }
            if (json.has("beginWeek")) {
                bean.beginWeek = json.getString("beginWeek");
            }
            if (json.has("day")) {
                bean.day = json.getString("day");
            }

            if (json.has("endWeek")) {
                bean.endWeek = json.getString("endWeek");
            }

            // The key "long" is stored in longTime, which is separate from timeLong filled from
            // "timeLong" below; swapping the two would mix up distinct values.
            if (json.has("long")) {
                bean.longTime = json.getString("long");
            }
            if (json.has("mono")) {
                bean.mono = json.getString("mono");
            }
            if (json.has("place")) {
                bean.place = json.getString("place");
            }
            if (json.has("score")) {
                bean.score = json.getString("score");
            }
            if (json.has("stuName")) {
                bean.stuName = json.getString("stuName");
            }

            if (json.has("subjectName")) {
                bean.subjectName = json.getString("subjectName");
            }

            if (json.has("teacherName")) {
                bean.teacherName = json.getString("teacherName");
            }

            if (json.has("timeLong")) {
                bean.timeLong = json.getString("timeLong");
            }
        } catch (JSONException e) {
            // Keys after the failing one stay unset; the error is logged under the "banc" tag and
            // the partial bean is returned.
            e.printStackTrace();
            Log.d("banc", "TodaySubjectJSONParse-----parseJSONObjectToBean: " + e.toString());
        }
        return bean;
    }
}
