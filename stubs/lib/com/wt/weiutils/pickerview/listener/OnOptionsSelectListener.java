// Stand-in for the weiutils picker's selection callback (positions of the three levels and the confirm view).
package com.wt.weiutils.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
