// Stand-in for Pangle's internal ViewPager: only its page transformer interface.
package com.bytedance.adsdk.ugeno.viewpager;

import android.view.View;

public class ViewPager {
    public interface g_2 {
        void a(View page, float position);
    }
}
