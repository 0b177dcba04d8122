/*
 * Wraps the album photo server calls: edit visibility, unlock, praise, report, delete and upload.
 * Each method calls one ServerApi method, parses the envelope with ServerResponse, reads fields
 * from the JSON in its message, and copies a successful change into AlbumDao or UserDetailDao. The
 * EventArgs result gets setSender(true) only on the success path. Args usually holds the server's
 * content text, and other holds any extra payload. When the transport fails, args gets the raw
 * HttpResult content instead.
 */
package com.evnelix.model.net.entry;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.task.EventArgs;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.dao.AlbumDao;
import com.evnelix.model.entity.DragUserAlbumInfo;
import com.evnelix.model.entity.StringPair;
import com.evnelix.model.net.HttpHelper.HttpResult;
import com.evnelix.model.net.HttpHelper.ServerResponse;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.base.AlbumInfoParser;
import com.evnelix.model.net.base.ButtonInfoParser;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.dao.UserDetailDao;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlbumImageRequests {

	/**
	 * Updates the visibility of an image.
	 * 
	 * @param imageId
	 *            image id
	 * @param desc
	 *            image description
	 * @param isPrivate
	 *            visibility flag
	 * @return
	 */
	public static EventArgs updateImageVisibility(long imageId, String desc, int isPrivate) {
		EventArgs info = new EventArgs(false);

		HttpResult callBackinfo = ServerApi.editPhoto(imageId, desc, isPrivate);
		if (callBackinfo.success) {
			ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);
			if (exInfo.errorCode == 0) {
				JSONObject jsonObject = JsonHelper.parseObject(exInfo.message);
				try {
					// A missing status, price or content field throws JSONException here, before
					// anything is stored, so the local record stays unchanged and setSender(true)
					// is never reached.
					String status = jsonObject.getString("status");
					String price = jsonObject.getString("price");
					String content = jsonObject.getString("content");
					AlbumDao.updatePriceStatus(imageId, price, status);
					info.setArgs(status);
					info.setOther(content);
					info.setSender(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			info.setArgs(callBackinfo.content);
		}
		return info;
	}
	
	public static EventArgs updateImageState(String userid, long albumId) {
		EventArgs info = new EventArgs(false);

		HttpResult callBackinfo = ServerApi.unlockPhoto(userid, albumId);
		// Both a 200 status and success are required. On failure, args gets the numeric status
		// code rather than the content text, and the content goes into other.
		if (callBackinfo.statusCode == 200 && callBackinfo.success) {
			ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);
			// The server-level result is read from errno inside the message, not from
			// exInfo.errorCode. A blank message leaves info exactly as constructed.
			if (!ConstellationUtils.isBlank(exInfo.message)) {
				JSONObject jsonObject = JsonHelper.parseObject(exInfo.message);
				try {
					int errno = jsonObject.getInt("errno");
					String content = jsonObject.getString("content");
					if (errno == 0){
						// On a successful unlock, the stored price is cleared to "" and the status
						// is set to "1".
						AlbumDao.updatePriceStatus(albumId,"", "1");
					}

					// Args carries the int errno here, so callers get an Integer rather than a
					// String.
					info.setArgs(errno);
					info.setOther(content);
					info.setSender(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			info.setArgs(callBackinfo.statusCode);
			info.setOther(callBackinfo.content);
		}
		return info;
	}

	/**
	 * Praises a photo.
	 * 
	 * @return
	 */
	public static EventArgs setImageCount(long entryId, long count, String userid) {
		EventArgs info = new EventArgs(false);
		HttpResult callBackinfo = ServerApi.praisePhoto(Long.valueOf(entryId), userid);
		if (callBackinfo.success) {
			ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);

			JSONObject jsonObject = JsonHelper.parseObject(exInfo.message);
			try {
				// Content is read whatever the errorCode, so the server's failure text also
				// reaches the caller.
				info.setArgs(jsonObject.getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
				AppLogs.logException(e);
			}
			if (exInfo.errorCode == 0) {
				// An entryId of -1 selects the user-level count. For example, count 12 becomes
				// updatePictrues(userid, "12") on the UserDetailDao for the userid stored in
				// shared preferences. Any other id updates that album entry's praise count.
				if (entryId == -1) {
					new UserFacade();
					String userPictureCounts = String.valueOf(count);
					UserDetailDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance)
							.getStringValue("userid")).updatePictrues(userid, userPictureCounts);
				} else {
					AlbumDao.updatePraiseCount(entryId, count);
				}
				info.setSender(true);
			}
		} else {
			info.setArgs(callBackinfo.content);
		}

		return info;
	}
	
	/**
	 * Reports a photo.
	 * 
	 * @return
	 */
	public static EventArgs addImageComment(Long photoId, String chatType, String serviceId, String userId) {
		EventArgs info = new EventArgs(false);

		HttpResult callBackinfo = ServerApi.complainPhoto(photoId, chatType, serviceId, userId);

		if (callBackinfo.success) {
			ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);
			// The sender flag is set before content is parsed, so it stays true even if the
			// content field is missing.
			if (exInfo.errorCode == 0) {
				info.setSender(true);
			}
			try {
				info.setArgs(JsonHelper.parseObject(exInfo.message).getString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
				AppLogs.logException(e);
			}
		} else {
			info.setArgs(callBackinfo.content);
		}
		return info;
	}

	/**
	 * Deletes the current image.
	 * 
	 * @return
	 */
	public static EventArgs deleteImage(long deleteImageId) {
		EventArgs info = new EventArgs(false);
		// deletePhotos takes a list, so the single id is wrapped in a one-element list.
		ArrayList<Long> deletePicIds = new ArrayList<Long>(1);
		deletePicIds.add(deleteImageId);

		HttpResult callBackinfo = ServerApi.deletePhotos(deletePicIds);
		if (callBackinfo.success) {
			ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);
			// Args keeps the whole message text. On success, only the content field goes into
			// other.
			info.setArgs(exInfo.message);

			if (exInfo.errorCode == 0) {
				// The local row is deleted before content is parsed, so a reply without content
				// still removes it, but sender is left unset.
				AlbumDao.deleteAlbum(deleteImageId);
				String content;
				try {
					content = JsonHelper.parseObject(exInfo.message).getString("content");
					info.setOther(content);
					info.setSender(true);
				} catch (JSONException e) {
					e.printStackTrace();
					AppLogs.logException(e);
				}
			}
		} else {
			info.setArgs(callBackinfo.content);
		}
		return info;
	}


	/**
	 * Uploads an image.
	 * 
	 * @param bigImagePath
	 *            path of the image file
	 * @param desc
	 *            description of the uploaded image
	 * @return
	 */
	public static EventArgs uploadImage(String bigImagePath, String desc, boolean isUpload_me) {

		EventArgs info = new EventArgs(false);

		HttpResult callBackinfo = ServerApi.uploadPhoto(bigImagePath, desc, isUpload_me);
		if (callBackinfo.success) {
			// A transport success with a non-200 status reports the status code in other and the
			// raw content in args.
			if (callBackinfo.statusCode == 200) {
				ServerResponse exInfo = ServerResponse.parse(callBackinfo.content);

				try {

					// Content is read for both success and error replies.
					info.setArgs(JsonHelper.parseObject(exInfo.message).getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLogs.logException(e);
				}
				if (exInfo.errorCode == 0) {
					// after a successful upload, store the image info locally
					DragUserAlbumInfo AlbumInfo = AlbumInfoParser
							.parseAlbumInfo(exInfo.message);
					// The parsed DragUserAlbumInfo takes its user name from the logged-in user's
					// id, is saved locally, and is returned to the caller in other.
					AlbumDao.saveAlbumSimple(AlbumInfo);
					info.setOther(AlbumInfo);
					info.setSender(true);
				} else {
					// On a server error, data's botton_name and botton_url become the StringPair's
					// first and second. The pair is null if either field is missing.
					StringPair webReturnErrorData = ButtonInfoParser.parseButton(exInfo.message);
					info.setOther(webReturnErrorData);
					info.setSender(false);
				}
			} else {
				info.setOther(callBackinfo.statusCode);
				info.setArgs(callBackinfo.content);
			}
		} else {
			info.setOther(callBackinfo.statusCode);
			info.setArgs(callBackinfo.content);
		}
		return info;
	}
}
