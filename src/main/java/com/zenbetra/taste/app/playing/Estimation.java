/*
 * Turns a distance in meters into a short Chinese travel-time label, using walking speed up to
 * WALK_MAX meters and driving speed beyond it.
 */
package com.zenbetra.taste.app.playing;

import android.util.Log;

public class Estimation {

	public static final float SPEED_DRIVE = 10;
	public static final float SPEED_WALK = 1.6f;
	public static final int WALK_FIX_VALUE = 3;
	public static final int WALK_MAX = 1500;
	public static final int DRIVE_FIX_VALUE = 5;

	public static final String timeString(int meters) {
		if (meters <= 0) {
			return "无法估计";
		}
		StringBuffer sb = new StringBuffer();
		int min = 0;
		// 步行
		if (meters <= WALK_MAX) {
			sb.append("步行 ");
			// Example: 1000 m gives 3 + 1000 / 1.6 / 60 ≈ 13.4, which truncates to 13 and reads as
			// about 13 minutes.
			min = (int) (WALK_FIX_VALUE + meters / SPEED_WALK / 60);
			// 驾车
		} else {
			sb.append("驾车 ");
			min = (int) (DRIVE_FIX_VALUE + meters / SPEED_DRIVE / 60);
		}
		// 大于1小时
		if (min > 60) {
			sb.append("约");
			int h = min / 60;
			int m = min % 60;
			sb.append(h).append("小时");
			if (m != 0) {
				sb.append(m).append("分");
			}
		} else if (min < 5) {
			sb.append("小于5分钟");
		} else {
			sb.append("约");
			sb.append(min + "分钟");
		}
		Log.i("Estimation", "估算:" + meters + "米" + sb.toString());
		return sb.toString();
	}
}
