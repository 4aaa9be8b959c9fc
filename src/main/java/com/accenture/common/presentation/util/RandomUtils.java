/*
 * Draws distinct random integers from 0 to range - 1 with a SecureRandom. It marks each value
 * picked in a boolean array and redraws whenever a value repeats.
 */
package com.accenture.common.presentation.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class RandomUtils {
    private static SecureRandom rand=new SecureRandom();
    private RandomUtils(){}
    public  static List<Integer> getDiffNO(int range,int size){
        List<Integer> list = new ArrayList<>();
        boolean[] bool = new boolean[range];
        int num = 0;
        // 不重复的数最多只有range个
        for (int i = 0; i < size && i < range; i++) {
            //生成的随机数
            do {
                num = rand.nextInt(range);
                //一直生成，直到得到一个在bool中没有出现过的数，即bool[num]为false为止
            } while (bool[num]);
            bool[num] = true;
            list.add(num);
        }
        return list;

    }

}
