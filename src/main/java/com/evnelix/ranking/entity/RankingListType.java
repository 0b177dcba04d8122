package com.evnelix.ranking.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One ranking type from the cached "ranklist_type" JSON: the type name sent to the server, the
 * shown title and, for a tab with sub tabs, the sub types.
 */
public class RankingListType implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 排行类型 */
	private String name;
	/** 显示标题 */
	private String title;
	/** 子排行 */
	private List<RankingListType> subrank;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This is null when the data has no sub tabs. Each entry has the same shape, so it may hold
	 * sub tabs of its own.
	 */
	public List<RankingListType> getSubrank() {
		return subrank;
	}
}
