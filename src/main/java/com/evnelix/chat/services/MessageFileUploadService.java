/*
 * Uploads a chat video file for a message, then sends the message once the server accepts the
 * upload. Each start intent carries a file path and a message id, which is passed to the upload
 * call and recorded in pendingUploads. Completion callbacks look the message up by the upload id
 * they receive. On an HTTP 200, errno-0 reply the stored message takes the returned id as its
 * body, is sent as a "Video" message and is marked state 1; other outcomes mark it state 4. The
 * service stops itself once nothing is pending.
 */
package com.evnelix.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadService;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.message.ChatMessageHelper;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.net.ServerApi;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFileUploadService extends Service {

	/**
	 * Opened in onCreate for the user id stored in shared preferences; every use checks it for
	 * null.
	 */
	private ChatMessageDao chatDao;

	@Override
	public void onCreate() {
		super.onCreate();
		
		final SharePreferenceHelp sharePreferences = SharePreferenceHelp.getInstance(ApplicationBase.instance);
		
		chatDao = ChatMessageDao.getInstance(sharePreferences.getStringValue("userid"));
		
		// Registered in onCreate, before any start command runs, so completion broadcasts for
		// uploads begun here can be received.
		uploadReceiver.register(this);
	}
	
	/**
	 * Keyed by message id, so a repeated id overwrites its entry and a single completion clears
	 * it; only emptiness is consulted, to decide when to stop.
	 */
	private LinkedHashMap<String, String> pendingUploads = new LinkedHashMap<String, String>();
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String filePath = intent.getStringExtra("filePath");
			String msgId = intent.getStringExtra("msgId");
			// Intents missing either extra are ignored and nothing stops the service for them.
			if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(msgId)) {
				try {
					ServerApi.uploadVideo(getApplicationContext(), msgId, filePath);
					
					// Recorded only after uploadVideo returns, so a call that throws leaves
					// nothing pending.
					pendingUploads.put(msgId, filePath);
				} catch (Exception exc) {
                    // Builds a broadcast on the action from UploadService.b() carrying the message
                    // id, status 3 and the exception, so receivers of that action hear of a
                    // failure that happened before the upload began.
                    Intent finishedIntent = new Intent(UploadService.b());
                    finishedIntent.setAction(UploadService.b());
                    finishedIntent.putExtra("id", msgId);
                    finishedIntent.putExtra("status", 3);
                    finishedIntent.putExtra("errorException", exc);

                    sendBroadcast(finishedIntent);
                    
                    stopIfNoUploads();
				}
			}
		}
		// Not sticky, so if the process is killed the service is not restarted to redo uploads.
		return Service.START_NOT_STICKY;
	}

	private void stopIfNoUploads() {
		if (pendingUploads.isEmpty())
			stopSelf();
	}
	
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(String uploadId, int progress) {
			AppLogs.logWarnWithTag("AbstractUploadServiceReceiver", "The progress of the upload with ID " + uploadId + " is: " + progress);
		}

		@Override
		public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
			AppLogs.logWarnWithTag("AbstractUploadServiceReceiver",
					"Upload with ID " + uploadId + " has been completed with HTTP " + serverResponseCode + ". Response from server: "
							+ serverResponseMessage);
			
			if (!TextUtils.isEmpty(uploadId)) {
				// Success needs HTTP 200, a parseable JSON body and errno 0 together; any miss
				// leaves hasOk false and the message is marked state 4.
				if (serverResponseCode == 200) {
					boolean hasOk = false;
					JSONObject doess = OperateJson.ReadJsonString(serverResponseMessage, false);
					if (doess != null) {
						int  errno = ConstellationUtils.safeParseInt(OperateJson.getString(doess, "errno"));
						if (errno == 0) {
							hasOk = true;
							
							AppLogs.logWarnWithTag("devuser", "消息已上传成功");
							
							// Stays empty if the response has no "mid", and that empty string then
							// becomes the message body.
							String mid  = "";
							try {
								mid = doess.getString("mid");
							} catch (JSONException e) {
							}
							
							ChatMessage chatMessage = null;
							if (chatDao != null)
								chatMessage = chatDao.findMessage(uploadId);
							if (chatMessage != null) {
								chatMessage.setBody(mid);
								String type = "Video";
								// The server's id replaces the body before the message JSON is
								// built and sent to the recipient.
								String body = ChatMessageHelper.buildClientMessageJson(chatMessage, type);
								ChatMessageHelper.sendTypedMessage(type, body, chatMessage.getToUserid());
								
								if (chatDao != null)
									chatDao.updateState(uploadId, 1);
							} else {
								if (chatDao != null)
									chatDao.updateState(uploadId, 4);
							}
						}
					}
					if (!hasOk) {
						if (chatDao != null)
							chatDao.updateState(uploadId, 4);
					}
				} else {
					if (chatDao != null)
						chatDao.updateState(uploadId, 4);
				}
				
				// Removal and the stop check run for every non-empty upload id, whatever the
				// result was.
				pendingUploads.remove(uploadId);
				
				stopIfNoUploads();
			}
		}

		@Override
		public void onError(String uploadId, Exception exception) {
			AppLogs.logWarnWithTag("AbstractUploadServiceReceiver", "Error in upload with ID: " + uploadId + ". " + exception.getLocalizedMessage());
			
			if (!TextUtils.isEmpty(uploadId)) {
				if (chatDao != null)
					chatDao.updateState(uploadId, 4);
				
				pendingUploads.remove(uploadId);
				
				stopIfNoUploads();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
	}
}
