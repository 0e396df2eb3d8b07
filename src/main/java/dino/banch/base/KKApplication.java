package dino.banch.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Application, 保存几组打开的activity, 以便统一关闭
 */
public class KKApplication extends Application {
    /**
     * 需要一起关闭的activity (由各页面自己加入)
     */
    public List<Activity> activityList = new ArrayList<>();
    /**
     * 所有存活的activity (FatherActivity 在 onCreate 加入, onDestroy 移除)
     */
    public List<Activity> allActivityList = new ArrayList<>();
    /**
     * 由推送打开的网页activity
     */
    public List<Activity> jPushActivityList = new ArrayList<>();
}
