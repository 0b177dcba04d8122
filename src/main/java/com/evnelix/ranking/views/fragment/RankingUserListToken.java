/*
 * Gson type token for a list of RankingUser, used to read the cached first page.
 */
package com.evnelix.ranking.views.fragment;

import com.google.gson.reflect.TypeToken;
import com.evnelix.ranking.entity.RankingUser;

import java.util.List;

final class RankingUserListToken extends TypeToken<List<RankingUser>> {
}
