/*
 * Handles the result of a RankingUserListTask for one RankingListFragment. On errno 0 it parses
 * the "data" field into users. At offset 0 it replaces the rows and caches the raw string,
 * otherwise it appends them, and then it advances offset. Any other result shows a loading-failed
 * toast. In every case the finally block ends the refresh and enables pulling both ways.
 */
package com.evnelix.ranking.views.fragment;

import com.evnelix.R;
import com.evnelix.common.CommonHelper;
import com.evnelix.common.asynctask.AsyncTaskBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshBase;
import com.evnelix.common.view.pulltorefresh.library.PullToRefreshListView;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.ranking.entity.RankingUser;

import java.util.List;

import org.json.JSONObject;

final class RankingRequestCallback extends AsyncTaskBase.TaskCallback {
    final RankingListFragment fragment;

    RankingRequestCallback(RankingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onPostExecute(Object result) {
        JSONObject json = (JSONObject) result;
        try {
            // A missing errno reads as -1, so only an explicit 0 counts as success. A null result
            // also goes to the toast.
            if (json != null && (json.optInt("errno", -1) == 0)) {
                final String list = json.optString("data");
                final List<RankingUser> rankingUsers = CommonHelper.gson.fromJson(list, new RankingUserListTypeToken().getType());
                if (rankingUsers != null) {
                    // Offset 0 marks a pull-down, whose page is the one cached for
                    // onVisibilityChanged. For example, if offset is 15 and 15 more users arrive,
                    // the rows are appended and offset becomes 30.
                    if (fragment.offset == 0) {
                        fragment.adapter.setItems(rankingUsers);
                        SharedPrefsHelper.saveString("ranklist_" + fragment.rankingTypeName, list);
                    } else {
                        fragment.adapter.addItems(rankingUsers);
                    }
                    fragment.adapter.notifyDataSetChanged();
                    fragment.offset += rankingUsers.size();
                }
                // Returning here still runs the finally block. A success whose data parses to null
                // changes no rows and shows no toast.
                return;
            }

            fragment.showToast(R.string.loading_failed);
        } finally {
            final PullToRefreshListView pullListView = fragment.getListView();
            if (pullListView != null) {
                pullListView.onRefreshComplete();
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // The fragment keeps this mode so it can be reapplied the next time the page becomes
            // visible.
            fragment.refreshMode = PullToRefreshBase.Mode.BOTH;
        }
    }
}
