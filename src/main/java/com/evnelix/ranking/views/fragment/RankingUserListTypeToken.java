/*
 * Gson type token for a list of RankingUser, used to parse a response's data field.
 */
package com.evnelix.ranking.views.fragment;

import com.google.gson.reflect.TypeToken;
import com.evnelix.ranking.entity.RankingUser;

import java.util.List;

final class RankingUserListTypeToken extends TypeToken<List<RankingUser>> {
}
