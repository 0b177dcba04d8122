/*
 * Turns JSON response strings from the server into entity objects, lists or single values for the
 * rest of the app. Most methods share one envelope check: parse the text, require an "errno" key,
 * and only when errno is 0 read "data", either as an array decoded by Gson through a TypeToken or
 * as an object. Failure paths fall back to a method-specific default, such as an empty list, null,
 * "1" or an empty string. Several parsers also write shared state as a side effect: preference
 * caches, ApplicationBase fields, UserConstants maps, VisitorRecordActivity counts and the static
 * tipsMessage. getVipLevel, getVipExpired, parseVipPages, parseVipImages and parseMedalIcons take
 * no response text and instead read strings cached earlier in preferences.
 */
package com.evnelix.nearby.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.util.JsonUtils;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.init.SharedPrefsHelper;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.entity.QuestionMessageEntity;
import com.evnelix.model.entity.RecommendEntity;
import com.evnelix.model.entity.RecommendList;
import com.evnelix.model.entity.VisitorEntity;
import com.evnelix.more.entity.CallChargeSet;
import com.evnelix.more.entity.MedalEntity;
import com.evnelix.more.entity.MyPartner;
import com.evnelix.more.entity.MyPurseMenu;
import com.evnelix.more.entity.Recharge;
import com.evnelix.more.entity.SettingsItemEntity;
import com.evnelix.more.entity.Task;
import com.evnelix.more.entity.VipImage;
import com.evnelix.more.entity.VipInfo;
import com.evnelix.more.entity.VipPage;
import com.evnelix.more.entity.VipRight;
import com.evnelix.more.entity.WatchEntity;
import com.evnelix.nearby.entity.AdInfo;
import com.evnelix.nearby.entity.GsonObject;
import com.evnelix.nearby.entity.MedalIconEntity;
import com.evnelix.nearby.entity.MyGift;
import com.evnelix.nearby.entity.UserBaseInfo;
import com.evnelix.user.model.UserGuardInfo;
import com.evnelix.user.model.UserInfo;
import com.evnelix.view.activity.VisitorRecordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析响应结果。
 */
public final class ResponseParser {

	/**
	 * 方法用途和描述: 解析会话期间是否扣费
	 * @param content
	 * @return 是否扣费 1收费 0不收费
	 */
	public static String parseIsChat(String content) {
		ArrayList<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {// 对话中扣费，或者不扣费 	is_chat boolean int 是否扣费，0：不扣费，1：扣费
						if (returnObj.has("is_chat")) {
							// Returns the raw is_chat string, for example "0" for no charge;
							// returning here is the only way to skip the fallback below.
							return returnObj.getString("is_chat");
						}
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every other path reaches this default: blank content, a non-zero errno, a missing
		// is_chat or a JSON error. The caller then treats the session as charged.
		return "1";
	}	
	/**
	 * 方法用途和描述: 解析问题消息
	 * @param content
	 * @return
	 */
	public static QuestionMessageEntity parseQuestionMessage(String content) {
		// Starts with an empty entity so the caller never receives null. It is replaced only when
		// data is a non-null object.
		QuestionMessageEntity obj = new QuestionMessageEntity();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONObject jso=JsonUtils.optJsonObject(returnObj, "data");
							if (jso != null) {
								// Gson builds a fresh entity from data and the placeholder is
								// discarded. errno and content are then set on whichever object is
								// current.
								obj=new Gson().fromJson(jso.toString(),QuestionMessageEntity.class);
							}
						}
					}
					// This runs for any errno, not only 0, so a failed response still passes its
					// errno and content to the caller.
					obj.setErrno(errno);
					// getString throws JSONException when content is absent. The catch then
					// returns obj with errno already set and content left unset.
					obj.setContent(returnObj.getString("content"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 方法用途和描述: 匹配用户--搜索到的用户
	 * 
	 * @param content
	 */
	public final ArrayList<UserBaseInfo> parseMatchingUsers(String content) {
		ArrayList<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							int count = 0;
							if (returnObj.has("count")) {
								count = returnObj.getInt("count");
							}
							// The match number, title and desc are written to preferences only
							// when errno is 0 and data exists. After a failed response these keys
							// keep their older values.
							if (returnObj.has("match_num")) {
								SharePreferenceHelp.getInstance(ApplicationBase.instance).setIntValue(
										"nowMatchingUserNumber", returnObj.getInt("match_num"));
							}
							if (returnObj.has("title")) {
								SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue(
										"match_title", returnObj.getString("title"));
							}
							if (returnObj.has("desc")) {
								SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue(
										"match_desc", returnObj.getString("desc"));
							}
							// users is replaced only when data is an array whose text is not
							// blank. Otherwise the empty list created at the start is returned.
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								users = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<UserBaseInfo>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 方法用途和描述: 解析用户列表
	 * 
	 * @param content
	 */
	public final ArrayList<UserBaseInfo> parseUserList(String content) {
		// Same decoding as parseMatchingUsers, without any preference writes.
		ArrayList<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							int count = 0;
							if (returnObj.has("count")) {
								count = returnObj.getInt("count");
							}

							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								users = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<UserBaseInfo>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 方法用途和描述: 我的拨打设置，充值列表， vip特权等信息
	 * 
	 * @param content
	 * @param from
	 * @return chargeStrings
	 */
	public final ArrayList<CallChargeSet> parseCallChargeList(String content, String from) {
		ArrayList<CallChargeSet> chargeStrings = new ArrayList<CallChargeSet>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				// new JSONObject is used directly, so malformed text throws JSONException. The
				// catch below handles it and the empty list is returned.
				JSONObject returnObj = new JSONObject(content);
				if (returnObj.has("errno")) {
					// The whole raw response is cached under "CallChargeList" plus from whenever
					// errno is present, even when it is non-zero. For example, from "vip" gives
					// the key "CallChargeListvip". commit writes synchronously before parsing
					// continues.
					ApplicationBase.defaultPrefs.edit().putString("CallChargeList" + from, content).commit();
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							// getJSONArray throws when data is not an array, and the catch leaves
							// the result empty.
							JSONArray array = returnObj.getJSONArray("data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								chargeStrings = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<CallChargeSet>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargeStrings;
	}

	/**
	 * 方法用途和描述: 我的拨打设置，充值列表， vip特权等信息--我的拨打设置
	 * 
	 * @param content
	 */
	public final ArrayList<CallChargeSet> parseCallCharges(String content) {
		// Same decoding as parseCallChargeList, but the response is not cached in preferences.
		ArrayList<CallChargeSet> chargeStrings = new ArrayList<CallChargeSet>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = new JSONObject(content);
				if (returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONArray array = returnObj.getJSONArray("data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								chargeStrings = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<CallChargeSet>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargeStrings;
	}

	/**
	 * 方法用途和描述: 充值列表接口
	 * 
	 * @param reChargeInfo
	 */
	public final ArrayList<Recharge> parseRecharges(String reChargeInfo) {
		// Envelope-based decode of a data array into Recharge objects; the empty list is returned
		// on any failure path.
		ArrayList<Recharge> chargeStrings = new ArrayList<Recharge>();
		try {
			if (!ConstellationUtils.isBlank(reChargeInfo)) {
				JSONObject returnObj = new JSONObject(reChargeInfo);
				if (returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONArray array = returnObj.getJSONArray("data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								chargeStrings = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<Recharge>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargeStrings;
	}

	/**
	 * 方法用途和描述: 系统设置页面
	 * 
	 * @param settings
	 * @return
	 */
	public static  ArrayList<SettingsItemEntity> parseSettingsItems(String settings) {
		ArrayList<SettingsItemEntity> chargeStrings = new ArrayList<SettingsItemEntity>();
		try {
			if (!ConstellationUtils.isBlank(settings)) {
				JSONObject returnObj = new JSONObject(settings);
				if (returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONArray array = returnObj.getJSONArray("data");
							// Fields are mapped by hand rather than by Gson: description goes to
							// desc, and switch goes to checked.
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								if (jo != null) {
									SettingsItemEntity item=new SettingsItemEntity();
									// getString throws when any of the five keys is missing, which
									// aborts the loop. Items added before the failing element are
									// kept and returned.
									item.setTitle(jo.getString("title"));
									item.setDesc(jo.getString("description"));
									item.setIs_vip(jo.getString("is_vip"));
									item.setChecked(jo.getString("switch"));//是否开启此条功能 0：false 1：true
									item.setField(jo.getString("field"));//key值
									chargeStrings.add(item);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chargeStrings;
	}

	/**
	 * 方法用途和描述:  任务奖励里面除了充值奖励还有每日任务奖励和新手任务奖励
	 */
	public final List parseTasks(String taskInfo) {
		// The result is a raw list whose elements are themselves ArrayList<Task> values. The daily
		// list is added first if present, then the newbie list, so what an index means depends on
		// which keys exist. With only newbie present, index 0 holds the newbie tasks.
		List array=new ArrayList();
		try {
			if (!ConstellationUtils.isBlank(taskInfo)) {
				JSONObject returnObj = new JSONObject(taskInfo);
				if (returnObj.has("errno")) {
					// The raw task response is cached under TaskInfo whenever errno is present,
					// whatever its value.
					ApplicationBase.defaultPrefs.edit().putString("TaskInfo", taskInfo).commit();
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							// getJSONObject throws when data is not an object, and the method then
							// returns the empty list.
							JSONObject data = returnObj.getJSONObject("data");
							if(data!=null){
								JSONArray b;
								  if(data.has("daily")){
									  b= data.getJSONArray("daily");//每日任务	
									  Gson gson = new Gson();
									  if (b != null && !ConstellationUtils.isBlank(b.toString())) {
										  ArrayList<Task> chargeStrings = gson.fromJson(b.toString(),
													new TypeToken<ArrayList<Task>>() {
													}.getType());
										  array.add(chargeStrings);
									  }
								  }
								  if(data.has("newbie")){
									  b = data.getJSONArray("newbie");//新手任务	
									  Gson gson = new Gson();
									  if (b != null && !ConstellationUtils.isBlank(b.toString())) {
										  ArrayList<Task> chargeStrings = gson.fromJson(b.toString(),
													new TypeToken<ArrayList<Task>>() {
													}.getType());
										  array.add(chargeStrings);
									  }
								  }
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 方法用途和描述: 解析粉丝数据列表
	 * 
	 * @param content
	 */
	public final ArrayList<UserBaseInfo> parseFollowerUsers(String content) {
		ArrayList<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							// Overwrites the global user's follower count with the count as text,
							// so 12 becomes "12". ApplicationBase.userInfo must be non-null here,
							// because only JSONException is caught.
							if (returnObj.has("count")) {
								int count = returnObj.getInt("count");
								ApplicationBase.userInfo.setFollowers(count + "");
							}
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								users = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<UserBaseInfo>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Returns the top-level timestamp string of a successful response. Blank, failed or malformed
	 * input gives an empty string.
	 */
	public static String parseTimestamp(String content) {
		String timestamp = "";
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null) {
					if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
						if (returnObj.has("timestamp")) {
							timestamp = returnObj.getString("timestamp");
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	/**
	 * 方法用途和描述: 取得返回结果中的data的JSON对象
	 * @param content
	 * @return
	 */
	public static JSONObject parseDataObject(String content) {
		// Defaults to an empty JSONObject rather than null, so callers get an object on every
		// path.
		JSONObject array = new JSONObject();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = new JSONObject(content);
				if (returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							// getJSONObject throws when data is not an object, and the catch
							// returns the empty object.
							array = returnObj.getJSONObject("data");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * 方法用途和描述: 解析基础用户数据列表
	 * 
	 * @param content
	 */
	public final ArrayList<UserBaseInfo> parseBaseUsers(String content) {
		// Plain list decode with no side effects. The result is empty unless errno is 0 and data
		// is a non-blank array.
		ArrayList<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								users = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<UserBaseInfo>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**解析推荐用户列表
	 * 
	 * @param content
	 * @return
	 */
	public final RecommendList parseRecommendList(String content) {
		// null signals blank input, a missing errno or a non-zero errno, because the list object
		// is created only when errno is 0.
		RecommendList recommendList = null;
		ArrayList<RecommendEntity> recommendEntities = new ArrayList<RecommendEntity>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						recommendList = new RecommendList();
						// custom_msg and description are required. If either is missing, getString
						// throws after recommendList was created, so the caller gets a
						// RecommendList with neither text nor entities set.
						String custom_contact = returnObj.getString("custom_msg");
						String description = returnObj.getString("description");
						recommendList.setCustom_contact(custom_contact);
						recommendList.setDescription(description);
						if (returnObj.has("data")) {
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								recommendEntities = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<RecommendEntity>>() {
										}.getType());
							}
							// Entities are set only when a data key exists. A data value that is
							// not a usable array still yields an empty entity list.
							recommendList.setRecommendEntities(recommendEntities);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recommendList;
	}

	/**
	 * 方法用途和描述: 解析徽章列表
	 * 
	 * @param content
	 * @return
	 */
	public final List<MedalEntity> parseMedals(String content) {
		// null means blank input or failure, while an empty list means success with no medals.
		List<MedalEntity> medals = null;
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {

						medals = new ArrayList<MedalEntity>();
						if (returnObj.has("data")) {
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								medals = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<MedalEntity>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return medals;
	}

	/**
	 * 方法用途和描述: 解析谁看了我/我看了谁列表
	 * 
	 * @param content
	 * @return
	 */
	public final List<VisitorEntity> parseVisitors(String content, String flag) {
		List<VisitorEntity> visitors = null;
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null) {
					// isview is saved before errno is checked, so it is stored even from failed
					// responses.
					if (returnObj.has("isview")) {
						SharedPrefsHelper.saveString("isview_viewvistor", returnObj.getString("isview"));
					}
					if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
						// flag must be non-null. "visitme" writes the total to visitCount, and any
						// other value writes it to viewCount. If total is missing, getString
						// throws and visitors stays null.
						if (flag.equals("visitme")) {
							VisitorRecordActivity.visitCount = returnObj.getString("total");
						} else {
							VisitorRecordActivity.viewCount = returnObj.getString("total");
						}
						visitors = new ArrayList<VisitorEntity>();
						if (returnObj.has("data")) {
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								visitors = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<VisitorEntity>>() {
										}.getType());
							}

						}
					}
				}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return visitors;
	}

	/**
	 * 方法用途和描述: 解析关注用户列表
	 * 
	 * @param content
	 * @return
	 */
	public final ArrayList<WatchEntity> parseWatchList(int type, String content) {
		ArrayList<WatchEntity> watchs = new ArrayList<WatchEntity>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null) {
					Gson gson = new Gson();
					if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
						JSONArray array = null;
						if (returnObj.has("data")) {

							array = JsonUtils.optJsonArray(returnObj, "data");
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								// Type 0 caches the raw data array under WatchMeList plus the
								// logged-in user id, and any other type uses MyWatchList plus that
								// id. For example, user 42 with type 1 gives the key
								// MyWatchList42. ApplicationBase.loginInfo must be set.
								if (type == 0) {
									SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue(
											"WatchMeList" + ApplicationBase.loginInfo.getUserid(),
											array.toString());
								} else {
									SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue(
											"MyWatchList" + ApplicationBase.loginInfo.getUserid(),
											array.toString());
								}
								watchs = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<WatchEntity>>() {
										}.getType());
							}
						}
						// Each entry of the type array maps its key to its name in the shared
						// UserConstants.userWatchName map, which accumulates across calls. The
						// whole map is then wrapped in a GsonObject and saved as JSON under
						// watchTitle.
						if (returnObj.has("type")) {
							array = JsonUtils.optJsonArray(returnObj, "type");
							for (int i = 0; i < array.length(); i++) {
								// The casts expect each element to be an object with string key
								// and name values. A ClassCastException is not covered by the
								// JSONException catch.
								JSONObject type_jo = (JSONObject) array.get(i);
								UserConstants.userWatchName.put((String) type_jo.get("key"), (String) type_jo.get("name"));
							}
							GsonObject gsonObject=new GsonObject();
							gsonObject.setObject(UserConstants.userWatchName);
							SharePreferenceHelp.getInstance(ApplicationBase.instance).setStringValue(
									"watchTitle", gson.toJson(gsonObject));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return watchs;
	}

	/**
	 * 方法用途和描述: 判断返回结果是否成功
	 * 
	 * @param content
	 * @return
	 */
	public static boolean isSuccess(String content) {
		// Unlike the list parsers, this catches every Exception, so any problem while parsing
		// yields false instead of propagating.
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * 设置基本资料
	 * 
	 * @param info
	 */
	public static UserInfo parseUserInfo(String info) {
		UserInfo ui = null;
		try {
			if (!ConstellationUtils.isBlank(info)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(info);
				if (returnObj != null && returnObj.has("errno") && returnObj.getInt("errno") == 0) {
					ui = new UserInfo();
					// Gson maps the whole response object onto UserInfo, not a data field. User
					// fields are therefore read from the top level, beside errno.
					ui = new Gson().fromJson(returnObj.toString(), UserInfo.class);
					// avatar_verify is saved to preferences on each successful parse. If an
					// exception occurs before Gson returns, the catch leaves the result null.
					SharedPrefsHelper.saveString("avatar_verify", ui.getAvatar_verify());

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ui;
	}
	/**
	 * 获取访客数
	 * 
	 * @param info
	 * @return
	 */
	public static String parseVisitorCount(String info) {
			// Returns the count string of a successful response. It is null for blank, failed or
			// malformed input, or when count is missing.
			String data=null;
		try {
			if (!ConstellationUtils.isBlank(info)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(info);
				if (returnObj != null && returnObj.has("errno") && returnObj.getInt("errno") == 0) {
					data=returnObj.getString("count");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 解析广告数据
	 * 
	 * @param content
	 * @return
	 */
	public static AdInfo parseAdInfo(String content) {
		// An empty AdInfo is returned rather than null when the envelope check or parsing fails.
		AdInfo ai = new AdInfo();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno") && returnObj.getInt("errno") == 0) {
					if (returnObj.has("data")) {
						JSONObject data = returnObj.getJSONObject("data");
						if (data != null) {
							// Only the data object is mapped, and any exception, including one
							// from Gson, is caught.
							ai = new Gson().fromJson(data.toString(), AdInfo.class);

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ai;
	}

	/**
	 * 方法用途和描述: 解析礼物列表
	 * 
	 * @param content
	 * @return
	 */
	public final ArrayList<MyGift> parseGifts(String content) {
		// Envelope-based decode of a data array into MyGift objects; the empty list is returned on
		// any failure path.
		ArrayList<MyGift> users = new ArrayList<MyGift>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(content);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								users = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<MyGift>>() {
										}.getType());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 解析我的守护列表
	 * 
	 * @param userid
	 */
	public final ArrayList<UserGuardInfo> parseGuardList(String userid, String json) {
		ArrayList<UserGuardInfo> users = new ArrayList<UserGuardInfo>();
		try {
			if (!ConstellationUtils.isBlank(json)) {
				JSONObject returnObj = JsonUtils.parseJsonObject(json);
				if (returnObj != null && returnObj.has("errno")) {
					int errno = returnObj.getInt("errno");
					// watch_price and tips_message are read whatever errno is. The price is stored
					// in UserConstants.userGuradGoldmap under userid, and the message in the
					// static tipsMessage. If tips_message is missing, getString throws before the
					// map update, so neither value is stored and the list stays empty.
					String watch_price = "";
					if (returnObj.has("watch_price")) {
						watch_price = returnObj.getString("watch_price");
						tipsMessage = returnObj.getString("tips_message");
						UserConstants.userGuradGoldmap.put(userid, watch_price);
					}
					if (errno == 0) {
						if (returnObj.has("data")) {
							JSONArray array = JsonUtils.optJsonArray(returnObj, "data");
							Gson gson = new Gson();
							if (array != null && !ConstellationUtils.isBlank(array.toString())) {
								users = gson.fromJson(array.toString(),
										new TypeToken<ArrayList<UserGuardInfo>>() {
										}.getType());
							}
						}
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 将支持的支付方式进行分割
	 * @param content
	 * @return List<String>
	 */
	public static List<String> splitPayWays(String content) {
		List<String> pays = new ArrayList<String>();
		// content must be non-null. split drops trailing empty strings, so "a,b," gives [a, b],
		// ",a" gives ["", a], and "" gives a single empty element.
		String[] strs = content.split(",");
		if (strs != null && strs.length > 0) {
			for (String item : strs) {
				pays.add(item);
			}
		}

		return pays;
	}

	/**
	 * Parses a bare JSON array, not an errno envelope. Each element's product_id becomes the
	 * recharge id.
	 */
	public static List<Recharge> parseRechargeList(String desc) {
		List<Recharge> list = new ArrayList<Recharge>();

		try {
			if (!ConstellationUtils.isBlank(desc)) {
				JSONArray jsonArray = new JSONArray(desc);
				for (int i = 0; i < jsonArray.length(); i++) {
					// Cast and getString failures are caught by the broad catch, and recharges
					// parsed before the bad element are kept.
					JSONObject jo = (JSONObject) jsonArray.get(i);
					Recharge recharge = new Recharge();
					recharge.setDecription(jo.getString("description"));
					recharge.setTitle(jo.getString("title"));
					recharge.setPrice_text(jo.getString("price_text"));
					recharge.setId(jo.getString("product_id"));
					list.add(recharge);
				}

			}

		} catch (Exception e) {
			return list;
		}
		return list;
	}

	/**
	 * Written by parseGuardList whenever a response carries watch_price. Because it is static, it
	 * is shared by all callers and is not reset between calls.
	 */
	public static String tipsMessage = "";

	/**
	 * Reads the JSON cached under VIP_INFOS and returns vip.level. It defaults to "0" when nothing
	 * is cached, vip is absent, or any exception occurs.
	 */
	public static String getVipLevel() {

		String level = "0";
		try {
			if (!ConstellationUtils.isBlank(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue(
					"VIP_INFOS", ""))) {
				JSONObject object = JsonUtils.parseJsonObject(SharePreferenceHelp.getInstance(ApplicationBase.instance)
						.getStringValue("VIP_INFOS", ""));

				if (object != null && object.has("vip")) {
					JSONObject jo = object.getJSONObject("vip");
					level = jo.getString("level");
				}
			}
		} catch (Exception e) {
			return level;
		}
		return level;
	}

	/**
	 * Same lookup as getVipLevel but for vip.expired, defaulting to an empty string.
	 */
	public static String getVipExpired() {

		String level = "";
		try {
			if (!ConstellationUtils.isBlank(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue(
					"VIP_INFOS", ""))) {
				JSONObject object = JsonUtils.parseJsonObject(SharePreferenceHelp.getInstance(ApplicationBase.instance)
						.getStringValue("VIP_INFOS", ""));

				if (object != null && object.has("vip")) {
					JSONObject jo = object.getJSONObject("vip");
					level = jo.getString("expired");
				}
			}
		} catch (Exception e) {
			return level;
		}
		return level;
	}

	/**
	 * 方法用途和描述: 解析VIP信息
	 * 
	 * @return chargeStrings
	 */
	public final List<VipPage> parseVipPages() {

		// Takes no argument. The VIP_INFOS string is read from preferences for the blank check and
		// read again for parsing, then decoded with the usual envelope.
		List<VipPage> chargeStrings = new ArrayList<VipPage>();
		try {
			if (!ConstellationUtils.isBlank(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue(
					"VIP_INFOS", ""))) {
				JSONObject returnObj = JsonUtils.parseJsonObject(SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getStringValue("VIP_INFOS", ""));
				if (returnObj != null) {
					if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
						if (returnObj.has("data")) {
							JSONArray array = returnObj.getJSONArray("data");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									// Each element becomes one page holding its title plus info
									// and rights lists decoded from the nested arrays.
									JSONObject jso = (JSONObject) array.get(i);

									VipPage vipPage = new VipPage();
									vipPage.setTitle(jso.getString("title"));
									Gson gson = new Gson();
									// optString gives an empty string for a missing key, and Gson
									// returns null for empty input, so info or rights may be null.
									List<VipInfo> vipInfos = gson.fromJson(jso.optString("info"),
											new TypeToken<ArrayList<VipInfo>>() {
											}.getType());
									vipPage.setInfo(vipInfos);
									List<VipRight> vipRights = gson.fromJson(jso.optString("rights"),
											new TypeToken<ArrayList<VipRight>>() {
											}.getType());
									vipPage.setRights(vipRights);
									chargeStrings.add(vipPage);

								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			// Any exception is logged under the vippages tag, and pages built before the failure
			// are kept.
			AppLogs.logExceptionWithTag("vippages", e);
		}
		return chargeStrings;
	}

	/**
	 * Each top-level key of the cached vip_img object maps to a VipImage built from its img_info,
	 * img_list and img_url strings. All exceptions are swallowed, and the map built so far is
	 * returned.
	 */
	public static Map<String, VipImage> parseVipImages() {
		Map<String, VipImage> images = new HashMap<String, VipImage>();
		try {
			if (!ConstellationUtils.isBlank(SharedPrefsHelper.getString("vip_img", ""))) {

				JSONObject object = JsonUtils.parseJsonObject(SharedPrefsHelper.getString("vip_img", ""));
				if (object != null) {
					Iterator<String> keys = object.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						VipImage vipImage = new VipImage();
						JSONObject jo = object.getJSONObject(key);
						vipImage.setImg_info(jo.getString("img_info"));
						vipImage.setImg_list(jo.getString("img_list"));
						vipImage.setImg_url(jo.getString("img_url"));
						images.put(key, vipImage);
					}

				}
			}
		} catch (Exception e) {
		}
		return images;
	}

	/**
	 * Decodes the JSON array cached under medal_img and maps each medal_id to its medal_img. For
	 * duplicate ids the later entry wins, because put overwrites the earlier value.
	 */
	public final Map<String, String> parseMedalIcons() {
		Map<String, String> medalMap = new HashMap<String, String>();
		try {
			String nearlist = SharedPrefsHelper.getString("medal_img", "");
			if (!ConstellationUtils.isBlank(nearlist)) {
				Gson gson = new Gson();
				ArrayList<MedalIconEntity> users = gson.fromJson(nearlist, 
						new TypeToken<ArrayList<MedalIconEntity>>() {
						}.getType());
				if (users.size() > 0) {
					for (int i = 0; i < users.size(); i++) {
						medalMap.put(users.get(i).getMedal_id(), users.get(i).getMedal_img());
					}
				}
			}
		} catch (Exception e) {
		}
		return medalMap;
	}

	/**
	 * 方法用途和描述: 解析我的陪聊列表
	 * 
	 * @param content
	 * @return
	 */
	public final List<MyPartner> parseMyPartners(String content) {
		List<MyPartner> myPartners = new ArrayList<MyPartner>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = new JSONObject(content);
				if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
					if (returnObj.has("data")) {
						JSONArray array = returnObj.getJSONArray("data");
						Gson gson = new Gson();
						if (array != null && !ConstellationUtils.isBlank(array.toString())) {
							myPartners = gson.fromJson(array.toString(),
									new TypeToken<ArrayList<MyPartner>>() {
									}.getType());
						}
						// A second pass copies is_angel from the raw JSON, by index, onto the
						// Gson-built partners. Element i is assumed to match partner i, which
						// holds because Gson keeps array order.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							if (jo.has("is_angel")) {
								myPartners.get(i).setIs_angel(jo.getString("is_angel"));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		return myPartners;
	}

	/**
	 * 方法用途和描述: 解析我的钱包菜单列表
	 * 
	 * @param content
	 * @return
	 */
	public final List<MyPurseMenu> parseMyPurseMenus(String content) {
		// Envelope-based decode of a data array into MyPurseMenu objects. JSON errors are
		// swallowed silently, and the empty list is returned.
		List<MyPurseMenu> myPartners = new ArrayList<MyPurseMenu>();
		try {
			if (!ConstellationUtils.isBlank(content)) {
				JSONObject returnObj = new JSONObject(content);
				if (returnObj.has("errno") && returnObj.getInt("errno") == 0) {
					if (returnObj.has("data")) {
						JSONArray array = returnObj.getJSONArray("data");
						Gson gson = new Gson();
						if (array != null && !ConstellationUtils.isBlank(array.toString())) {
							myPartners = gson.fromJson(array.toString(),
									new TypeToken<ArrayList<MyPurseMenu>>() {
									}.getType());
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		return myPartners;
	}

}
