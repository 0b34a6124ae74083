/*
 * Static numeric helpers for the ECG view: the range and midpoint of a sample window, the index of
 * the largest element, an integer mean, and a byte-to-char string conversion. None of them keeps
 * state, so each call stands on its own.
 */
package com.evronia.bjmo.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MathUtil {
    /**
     * 计算最大值、最小值和中间值，依次为 [max, min, mid]
     */
    public static int[] calMaxMin(ArrayList<Integer> datas) {
        if (datas == null || datas.size() < 1)
            return null;

        // All three slots start at the first element, so a one-element list returns that value
        // three times.
        int[] maxminavg = new int[]{datas.get(0), datas.get(0), datas.get(0)};
        for (int i : datas) {
            if (i < maxminavg[1]) {
                maxminavg[1] = i;
            }
            if (i > maxminavg[0]) {
                maxminavg[0] = i;
            }
        }
        // The midpoint is min plus half the range, using integer division. With max 10 and min 3,
        // 7/2 = 3, so mid is 6 and the round has nothing left to round.
        maxminavg[2] = (int) (maxminavg[1] + Math.round(Math.abs(maxminavg[0] - maxminavg[1]) / 2));
        return maxminavg;
    }

    /**
     * 计算最大值、最小值和中间值，依次为 [max, min, mid]
     */
    public static float[] calMaxMin(float[] datas) {
        if (datas == null || datas.length < 1)
            return null;
        float[] maxminavg = new float[]{datas[0], datas[0], datas[0]};
        for (float i : datas) {
            if (i < maxminavg[1]) {
                maxminavg[1] = i;
            }
            if (i > maxminavg[0]) {
                maxminavg[0] = i;
            }
        }
        // This version halves in floating point and then rounds. With max 10 and min 3, round(3.5)
        // = 4, so mid is 7.
        maxminavg[2] = (float) (maxminavg[1] + Math.round(Math.abs(maxminavg[0] - maxminavg[1]) / 2.0f));
        return maxminavg;
    }

    /**
     * 获取数据最大的索引值
     */
    public static int getMaxPosition(List<Integer> mylist) {
        if (mylist != null && mylist.size() > 0) {
            int max = mylist.get(0);
            int position = 0;
            for (int i = 0; i < mylist.size(); i++) {
                // Strict greater-than keeps the first index when the maximum repeats; a null or
                // empty list yields -1.
                if (mylist.get(i) > max) {
                    max = mylist.get(i);
                    position = i;
                }
            }
            Log.d("MathUtil", "getMaxPosition: max = " + max + ", position = " + position);
            return position;
        }
        return -1;
    }

    //取平均数
    public static int getAve(int[] x) {
        int sum = 0;
        for (int i = 0; i < x.length; i++) {
            sum += x[i];
        }
        // Integer division truncates toward zero, and an empty array throws ArithmeticException
        // here.
        return sum / x.length;
    }

    public static String bytetoString(byte[] b) {
        String str = "";
        for (byte c : b) {
            // Each byte becomes one char through a signed cast, so bytes from 0x80 up map to
            // U+FF80 and above.
            str = str + (char) c;
        }
        return str;
    }
}
