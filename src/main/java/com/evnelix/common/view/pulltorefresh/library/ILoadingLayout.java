package com.evnelix.common.view.pulltorefresh.library;

/**
 * The texts of one loading header or footer: a = shown while pulling, b = while refreshing,
 * c = once pulled far enough to refresh on release (also under their long names).
 */
public interface ILoadingLayout {
	void a(CharSequence pullLabel);

	void b(CharSequence refreshingLabel);

	void c(CharSequence releaseLabel);

	/**
	 * The long names forward to the short ones, so an implementation provides only a, b and c.
	 */
	default void setPullLabel(CharSequence pullLabel) {
		a(pullLabel);
	}

	default void setRefreshingLabel(CharSequence refreshingLabel) {
		b(refreshingLabel);
	}

	default void setReleaseLabel(CharSequence releaseLabel) {
		c(releaseLabel);
	}
}
