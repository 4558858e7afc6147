/*
 * Provides null-safe emptiness checks, joins values with a separator, and looks up the localized
 * name for alarm types 180 to 190.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import com.melbetra.forest.redforest.R;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Only null and length 0 count as empty, so " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 用分隔符拼接参数，例如 ("", 2024, "-", "05") 得到 "2024-05"
     */
    public static String mergeMutableArgs(String separator, Object... args) {
        // Each arg goes through StringBuilder.append(Object), so a null arg appears as "null".
        // Passing no args gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            // The separator goes only between values: ("/", 1, 2, 3) gives "1/2/3".
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(args[i]);
        }
        return builder.toString();
    }

    /**
     * 主动安全告警类型（180-190）的名称；其他类型返回空串
     */
    public static String getAlarmName(Context context, int alarmType) {
        int resId;
        // 183 has no case, so like any type outside 180-190 it returns "".
        switch (alarmType) {
            case 180:
                resId = R.string.alarm_forward_collision;
                break;
            case 181:
                resId = R.string.alarm_lane_departure;
                break;
            case 182:
                resId = R.string.alarm_vehicle_distance;
                break;
            case 184:
                resId = R.string.alarm_pedestrian_collision;
                break;
            case 185:
                resId = R.string.alarm_frequent_lane_change;
                break;
            case 186:
                resId = R.string.alarm_fatigue_driving;
                break;
            case 187:
                resId = R.string.alarm_calling;
                break;
            case 188:
                resId = R.string.alarm_smoking;
                break;
            case 189:
                resId = R.string.alarm_distracted;
                break;
            case 190:
                resId = R.string.alarm_abnormal_condition;
                break;
            default:
                return "";
        }
        // The name comes from the context's resources, so it follows that context's locale.
        return context.getString(resId);
    }
}
