package com.evnelix.common.view.pulltorefresh.library;

/**
 * The texts of one loading header or footer: the pull label is shown while pulling, the
 * refreshing label while refreshing, the release label once pulled far enough to refresh on release.
 */
public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
