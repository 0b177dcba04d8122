package com.evnelix.model.net.base;

import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.dao.AlbumDao;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.net.json.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumInfoParser {

	/**
	 * Parses a single album photo from the "data" object of the server's JSON reply.
	 * 
	 * @param info
	 * @return
	 */
	public static DragUserAlbumInfo parseAlbumInfo(String info) {
		// Returns null only when the reply cannot be parsed; an empty reply or a missing field
		// gives a partly filled object instead.
		DragUserAlbumInfo m_AlbumInfo = new DragUserAlbumInfo();
		if (!ConstellationUtils.isBlank(info)) {
			JSONObject jsonObject = JsonHelper.parseObject(info);// convert the server reply to a JSONObject

			if (null == jsonObject) {
				return null;
			} else {
				try {
					JSONObject object = jsonObject.getJSONObject("data");
					// The owner is always the logged-in user, not a value from the reply.
					m_AlbumInfo.m_ailiaoName = String.valueOf(ApplicationBase.loginInfo.getUserid());
					m_AlbumInfo.m_desc = object.getString("description");
					m_AlbumInfo.m_id = object.getInt("id");
					m_AlbumInfo.m_icoNetWorkUrl = object.getString("thumb");
					m_AlbumInfo.m_imageNetWorkUrl = object.getString("large");
					m_AlbumInfo.status = object.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
					AppLogs.logException(e);
				}
			}
		}
		return m_AlbumInfo;
	}
	
	/**
	 * Rebuilds the local album for userid from the "photos" array, saving each photo and deleting
	 * stored photos whose ids are absent. Returns null if the reply cannot be parsed.
	 */
	public static ArrayList<DragUserAlbumInfo> parseAlbumList(String infos, String userid) {
		ArrayList<DragUserAlbumInfo> albumInfos = new ArrayList<DragUserAlbumInfo>();
		long picId = 0;
		int ordIndex = 0;
		StringBuilder sbDelete = new StringBuilder();
		if (!ConstellationUtils.isBlank(infos)) {
			final JSONObject jsonObject = JsonHelper.parseObject(infos);
			if (null == jsonObject) {
				return null;
			} else {
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("photos");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						DragUserAlbumInfo info = new DragUserAlbumInfo();
						info.m_id = object.getInt("id");
						// picId stays 0, so this only skips entries whose id is zero or negative.
						if (info.m_id > picId) {
							// parse the image info from the network reply
							info.m_ord = ordIndex;
							// Counts arrive as strings; a non-numeric value throws
							// NumberFormatException, which the JSONException catch does not
							// handle.
							info.m_treadCount = Long.parseLong(object.getString("egg"));
							info.m_praiseCount = Long.parseLong(object.getString("praise"));
							info.m_icoNetWorkUrl = object.getString("thumb");
							info.m_imageNetWorkUrl = object.getString("large");
							info.m_desc = object.getString("description");
							info.m_reason = object.getString("reason");
							info.m_ailiaoName = userid;
							info.price = object.getString("price");
							info.is_praise = object.getString("is_praise");
							info.unlock_times = object.getString("unlock_times");
							info.status = object.getString("status");

							// save the album image info to the database
							if (AlbumDao.saveAlbum(info)) {
								albumInfos.add(info);
							}

							// collect the ids of the received images, comma separated

							if (sbDelete.length() > 0) {
								sbDelete.append(",");
							}
							sbDelete.append(info.m_id);
						}
						// the display order in the list always increments
						ordIndex++;
					}
					
					// delete stored images that are not in the list above
					if (sbDelete.length() > 0 || jsonArray.length() == 0) {
						AlbumDao.deleteAlbumsExcept(userid, sbDelete.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AppLogs.logException(e);
				}
			}// end else
		}
		return albumInfos;
	}
}
