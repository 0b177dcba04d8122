/*
 * Converts chat messages between ChatMessage entities and the JSON text used for client messaging.
 * parseChatMessage turns an incoming ClientMsg payload into a received entity. createChatMessage
 * builds a local entity, and the build methods serialize outgoing messages, gifts and read
 * receipts, adding the current location where needed. It also computes the great-circle distance
 * between two coordinates and has thin wrappers that pass sends to DorrerelInterface.
 */
package com.evnelix.chat.message;

import android.util.Log;

import com.dorrerel.interfaces.DorrerelInterface;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.NetworkUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageHelper {
	/**
	 * This is the earth's equatorial radius in kilometres, so getDistance returns kilometres.
	 */
	private static double EARTH_RADIUS = 6378.137;

	private static double rad(double d) {
		return d * Math.PI / (double) 180;
	}

	/**
	 * Uses the haversine formula on degree inputs. For example, (0, 0) to (0, 1) gives b =
	 * 0.0174533 rad, s = 0.0174533 rad, times 6378.137, about 111.3195 km.
	 */
	public static double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lon1) - rad(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, which is 0.1 m. For example, 111.31949079 becomes 111.3195.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	public static ChatMessage parseChatMessage(JSONObject jsnData,
			String sender) {
		// Any four-character sender id that starts with 8 or 9 collapses to 8000 or 9000. For
		// example, "8123" is stored as "8000".
		if (sender != null && sender.length() == 4) {
			char firstUidChar = sender.charAt(0);
			if (firstUidChar == '8') {
				sender = "8000";
			} else if (firstUidChar == '9') {
				sender = "9000";
			}
		}

		ChatMessage entity = null;
		// A cmd other than ClientMsg returns null. A missing cmd, MsgType, MsgID or Message throws
		// JSONException, and that also returns null.
		try {
			String cmd = jsnData.getString("cmd");
			if ("ClientMsg".equals(cmd)) {
				entity = new ChatMessage();
				String MsgType = jsnData.getString("MsgType");
				String MsgID = jsnData.getString("MsgID");
				String Message = jsnData.getString("Message");
				String nickname = "";
				if(jsnData.has("tips")){
					entity.setTipContent(jsnData.getString("tips"));
				}
				if (jsnData.has("nickname")) {
					nickname = jsnData.getString("nickname");
				}

				// The optional fields default to 0 when absent: filelength, Lon and Lat.
				long filemsglength = 0;
				if (jsnData.has("filelength")) {
					filemsglength = jsnData.getLong("filelength");
				}
				Log.d("zhaopei", "filelength:" + filemsglength);

				double Lon = 0;
				double Lat = 0;
				if (jsnData.has("Lon")) {
					Lon = jsnData.getDouble("Lon");
				}
				if (jsnData.has("Lat")) {
					Lat = jsnData.getDouble("Lat");
				}

				entity.setLat(Lat);
				entity.setLon(Lon);

				// Text-like types (Text, SmallGame, LongText, SincereWords, PrivateImage, gift,
				// flower, activity) get state 5. Image, Video and Sound get state 0, and Tips gets
				// state 6.
				int commType = 0;
				Log.d("zhaopei", "收到消息类型:" + MsgType);
				// Any type that matches nothing keeps commType 0 and the default state.
				if (MsgType.equals("Text")) {
					commType = 0;
					Log.d("zhaopei", "dfg 0");
					entity.setState(5);
				} else if (MsgType.equals("SmallGame")) {
					commType = 14;
					Log.d("zhaopei", "dfg 7");
					entity.setState(5);
				} else if (MsgType.equals("LongText")) {
					commType = 7;
					Log.d("zhaopei", "dfg 7");
					entity.setState(5);
				} else if (MsgType.equals("SincereWords")) {
					commType = 11;
					Log.d("zhaopei", "dfg 7");
					entity.setState(5);
				} else if (MsgType.equals("Image")) {
					commType = 1;
					entity.setState(0);
				} else if (MsgType.equals("Video")) {
					commType = 10;
					entity.setState(0);
				}

				else if (MsgType.equals("PrivateImage")) {
					commType = 9;
					entity.setState(5);
				} else if (MsgType.equals("Sound")) {
					commType = 2;
					entity.setState(0);
				} else if (MsgType.equals("gift")) {
					commType = 6;
					entity.setState(5);
					entity.setLocalFileName("unplay");
				} else if (MsgType.equals("flower")) {
					commType = 5;
					entity.setState(5);
				} else if (MsgType.equals("Tips")) {
					commType = 8;
					entity.setState(6);
				} else if (MsgType.equals("activity")) {
					commType = 12;
					entity.setState(5);
				}
				// The receiver is the locally stored "userid" preference, not a field of the
				// payload.
				String ToUserID = SharePreferenceHelp.getInstance(
						ApplicationBase.instance).getStringValue("userid");
				entity.setMsgID(MsgID);
				entity.setCommType(commType);
				entity.setMsgSendType("receiver");
				entity.setFileLength(filemsglength);
				entity.setBody(Message);
				entity.setShowName(nickname);
				entity.setFromUserid(sender);
				entity.setToUserid(ToUserID);
				// The creation time is the local time of parsing, not the sender's time.
				entity.setCreateTime(System.currentTimeMillis());

				// optInt gives 0 when is_offline is absent, so only an explicit 1 marks the
				// message as offline.
				boolean isFromOfflineMessage = 1 == jsnData
						.optInt("is_offline");
				entity.setIsOffline(isFromOfflineMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	/**
	 * A null body becomes "". When the network is not connected, the given state is replaced by 4.
	 */
	public static ChatMessage createChatMessage(String sender, String receiver,
			String showname, String MsgID, String msgBody, int commType,
			String fileName, long filemessageLength, int state,
			String messageSendType) {
		if (msgBody == null) {
			msgBody = "";
		}
		ChatMessage msg = new ChatMessage();
		msg.setBody((msgBody));
		msg.setCreateTime(new Date().getTime());
		msg.setMsgID((MsgID));
		msg.setState((state));
		msg.setCommType((commType));
		msg.setFromUserid((sender));
		msg.setToUserid((receiver));
		msg.setMsgSendType((messageSendType));
		msg.setShowName((showname));
		msg.setLocalFileName((fileName));
		msg.setFileLength((filemessageLength));

		if (!NetworkUtils.isConnected(true)) {
			msg.setState(4);
		}

		return msg;
	}
	
	/**
	 * Builds the same shape as buildClientMessageJson with MsgType fixed to "gift". Lat comes from
	 * location[0] and Lon from location[1]. Returns null on JSONException.
	 */
	public static String buildGiftMessageJson(ChatMessage message){
		final String cmd = "ClientMsg";
		final String msgType = "gift";
		String js_msg_data = null;
		try {
			Double[] location = ApplicationBase.getLocation();

			JSONObject jsn_msg_data = new JSONObject();
			jsn_msg_data.put("cmd", cmd);
			jsn_msg_data.put("MsgType", msgType);
			jsn_msg_data.put("Lon", location[1]);
			jsn_msg_data.put("Lat", location[0]);
			jsn_msg_data.put("nickname", message.getShowName());
			jsn_msg_data.put("MsgID", message.getMsgID());
			jsn_msg_data.put("Message", message.getBody());
			jsn_msg_data.put("filelength", message.getFileLength());
			js_msg_data = jsn_msg_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js_msg_data;
	}
	
	public static String buildClientMessageJson(ChatMessage message,String msg_type) {
		String js_msg_data = null;
		try {
			Double[] location = ApplicationBase.getLocation();
			JSONObject jsn_msg_data = new JSONObject();
			jsn_msg_data.put("cmd", "ClientMsg");
			jsn_msg_data.put("MsgType", msg_type);
			jsn_msg_data.put("Lon", location[1]);
			jsn_msg_data.put("Lat", location[0]);
			jsn_msg_data.put("nickname", message.getShowName());
			jsn_msg_data.put("MsgID", message.getMsgID());
			jsn_msg_data.put("Message", message.getBody());
			jsn_msg_data.put("filelength", message.getFileLength());
			js_msg_data = jsn_msg_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js_msg_data;
	}

	/**
	 * The receipt gets its own MsgID, made of the sender followed by the current millis (sender
	 * "12" at 345 ms gives "12345"). ReadID points at the message being acknowledged.
	 */
	public static String buildReadMessageJson(ChatMessage message, String sender) {
		String jsnMsg = null;
		try {
			JSONObject jsn_msg_data = new JSONObject();
			jsn_msg_data.put("cmd", "ReadMsg");
			jsn_msg_data.put("MsgID",
					sender + String.valueOf(System.currentTimeMillis()));
			jsn_msg_data.put("ReadID", message.getMsgID());
			jsnMsg = jsn_msg_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsnMsg;
	}

	/**
	 * Passes straight through to DorrerelInterface and returns its int result unchanged.
	 */
	public static int sendTypedMessage(String messageType, String body,
			String receiverId) {
		return DorrerelInterface.sendMessageByType(messageType, body, receiverId);
	}

	/**
	 * Like sendTypedMessage, but calls the untyped DorrerelInterface.sendMessage.
	 */
	public static int sendPlainMessage(String msgType, String body,
			String receiverId) {
		return DorrerelInterface.sendMessage(msgType, body, receiverId);
	}
}
