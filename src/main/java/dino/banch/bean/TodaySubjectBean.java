/*
 * Holds one lesson as string fields. The field is named longTime because long is a Java keyword
 * and cannot be used as a field name.
 */
package dino.banch.bean;

/**
 * 今日课程
 */
public class TodaySubjectBean {
    public String beginTime;
    public String beginWeek;
    public String day;
    public String endWeek;
    public String longTime; // JSON "long"
    public String mono;
    public String place;
    public String score;
    public String stuName;
    public String subjectName;
    public String teacherName;
    public String timeLong;
}
