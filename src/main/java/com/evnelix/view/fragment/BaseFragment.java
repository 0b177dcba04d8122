package com.evnelix.view.fragment;

import com.evnelix.view.pager.LazyFragment;

/** 懒加载页面的基类，同 LazyFragment（首页和排行榜页面用这个名字） */
public abstract class BaseFragment extends LazyFragment {
}
