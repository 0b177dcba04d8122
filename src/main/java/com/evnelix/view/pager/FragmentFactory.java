package com.evnelix.view.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** 创建ViewPager的页面，同 LazyFragment.newInstance */
public final class FragmentFactory {

    private FragmentFactory() {
    }

    public static Fragment create(Context context, Class<? extends Fragment> cls, Bundle args, boolean firstPage) {
        return LazyFragment.newInstance(context, cls, args, firstPage);
    }
}
