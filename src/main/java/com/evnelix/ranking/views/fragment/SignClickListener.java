/*
 * Click listener for one row's audio sign layout. It keeps the row position and user captured when
 * the row was bound and forwards each click, with the clicked view, to
 * RankingListFragment.onSignClick.
 */
package com.evnelix.ranking.views.fragment;

import android.view.View;

import com.evnelix.ranking.entity.RankingUser;

final class SignClickListener implements View.OnClickListener {
    final RankingListFragment fragment;
    final int position;
    final RankingUser user;

    SignClickListener(RankingListFragment fragment, int position, RankingUser user) {
        this.fragment = fragment;
        this.position = position;
        this.user = user;
    }

    @Override
    public final void onClick(View v) {
        // The clicked view is passed on so onSignClick can check it is the audioSignLayout.
        fragment.onSignClick(position, v, user);
    }
}
