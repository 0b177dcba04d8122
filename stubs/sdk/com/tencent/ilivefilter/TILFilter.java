// Stand-in for the closed Tencent beauty filter (com.tencent.ilivefilter.TILFilter): keeps the levels, leaves frames as they are.
package com.tencent.ilivefilter;

import android.content.Context;

public class TILFilter {
    private int beauty;
    private int white;
    private int filter = -1;

    public TILFilter(Context context) {
    }

    public void setBeauty(int level) {
        beauty = level;
    }

    public void setWhite(int level) {
        white = level;
    }

    public void setFilter(int index) {
        filter = index;
    }

    public int processData(byte[] data, int len, int width, int height, int srcType) {
        return 0;
    }

    public void destroyFilter() {
        filter = -1;
    }
}
