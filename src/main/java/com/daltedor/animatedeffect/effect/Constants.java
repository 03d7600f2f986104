/*
 * Holds eight sets of four drawable resource ids, each one effect's frames in play order.
 * Editing_Screen plays a set as a looping animation and, when saving, captures the same ids by
 * index 0 to 3.
 */
package com.daltedor.animatedeffect.effect;

public class Constants {

        /**
         * Every set needs at least four entries, because callers read indexes 0 to 3 without
         * checking the length.
         */
        static Integer[] Pics1 = {R.drawable.nine_1, R.drawable.nine_2, R.drawable.nine_3, R.drawable.nine_4};
        static Integer[] Pics2 = {R.drawable.second_1, R.drawable.second_2, R.drawable.second_3, R.drawable.second_4};
        static Integer[] Pics3 = {R.drawable.six_1, R.drawable.six_2, R.drawable.six_3, R.drawable.six_4};
        static Integer[] Pics4 = {R.drawable.third_1, R.drawable.third_2, R.drawable.third_3, R.drawable.third_4};
        static Integer[] Pics5 = {R.drawable.a_1, R.drawable.a_2, R.drawable.a_3, R.drawable.a_4};
        static Integer[] Pics6 = {R.drawable.b_1, R.drawable.b_2, R.drawable.b_3, R.drawable.b_4};
        static Integer[] Pics7 = {R.drawable.c_1, R.drawable.c_2, R.drawable.c_3, R.drawable.c_4};
        static Integer[] Pics8 = {R.drawable.d_1, R.drawable.d_2, R.drawable.d_3, R.drawable.d_4};

}
