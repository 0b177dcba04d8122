/*
 * Builds a tabbed pager with one ranking list page per sub-rank of the RankingListType passed
 * under the argument key "rankingType". Each page's fragment class is chosen from its name. Names
 * starting with "love" get LoveRankingListFragment, and all others get RankingListFragment.
 * Changes in this fragment's visibility are passed on to the current page when that page is
 * resumed.
 */
package com.evnelix.ranking.views.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnelix.R;
import com.evnelix.common.view.viewpagerindicator.TabPageIndicator;
import com.evnelix.ranking.entity.RankingListType;
import com.evnelix.view.pager.AdapterPageListener;
import com.evnelix.view.pager.LazyFragment;
import com.evnelix.view.pager.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankingPagerFragment extends LazyFragment {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private List<RankingListType> rankingTypes = new ArrayList<RankingListType>();
    private RankingPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no type or no sub-ranks, the list stays empty, the pager has no pages and
        // onVisibilityChanged does nothing.
        final RankingListType rankType = (RankingListType)getArguments().getSerializable("rankingType");
        if (rankType != null) {
            final List<RankingListType> subRank = rankType.getSubrank();
            if (subRank != null && !subRank.isEmpty()) {
                rankingTypes.addAll(subRank);
            }
        }

        adapter = new RankingPagerAdapter(getActivity(), getChildFragmentManager());
        adapter.setItems(rankingTypes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_rank, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTabAdapter(new AdapterPageListener(adapter));

        return view;
    }

    @Override
    public final void onVisibilityChanged(boolean firstResumed, boolean visibleToUser) {
        if (!rankingTypes.isEmpty()) {
            final Fragment item = adapter.getItem(viewPager.getCurrentItem());
            // Only a resumed page receives the visibility change. The cast requires every page
            // fragment to be a LazyFragment, which newInstance in the adapter supplies.
            if (item.isResumed()) {
                ((LazyFragment) item).setUserVisible(visibleToUser);
            }
        }
    }

    private static final class RankingPagerAdapter extends TabFragmentPagerAdapter {
        /**
         * This flag is static, so it is shared by every adapter instance in the process. Only the
         * first page fragment ever created gets firstCreated true, including across later pager
         * fragments.
         */
        private static boolean sFirstCreated = false;

        public RankingPagerAdapter(FragmentActivity activity, FragmentManager fragmentManager) {
            super(activity, fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(Object item) {
            return ((RankingListType) item).getTitle();
        }

        @Override
        public final Fragment getItem(int position, Object obj) {
            final RankingListType rankingType = (RankingListType) obj;

            final Bundle args = new Bundle();
            final String name = rankingType.getName();
            args.putString("rankingTypeName", name);

            // The name must be non-null here. For example, a name like "love_week" selects
            // LoveRankingListFragment.
            final Class<? extends Fragment> fragmentClass = name.startsWith("love") ? LoveRankingListFragment.class
                    : RankingListFragment.class;
            final boolean firstCreated = !sFirstCreated;
            sFirstCreated = true;
            return LazyFragment.newInstance(activity, fragmentClass, args, firstCreated);
        }
    }
}
