/*
 * Turns a server-list response into SipServerInfo entries. The body must parse and carry errno 0.
 * Each "voip" entry is then appended in order, and each "server" entry is kept or dropped and
 * placed according to its protocol and the type argument. Addresses are decrypted before they are
 * stored. Any JSONException stops parsing and returns the entries collected so far.
 */
package com.dorrerel.parseJson;

import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.MyCrpty;
import com.dorrerel.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseVoipList{
	
	public List<SipServerInfo> parseVoipList(String serverData,int type){
		List<SipServerInfo> g_imServerList = new ArrayList<>();
		try {
			JSONObject docsss = OperateJson.ReadJsonString(serverData, false);
			if (docsss != null && docsss.has("errno") && (docsss.getInt("errno") == 0)) {
				if (docsss.has("voip")) {
					JSONArray jsonArray = (JSONArray) docsss.get("voip");
					if (jsonArray != null && jsonArray.length() > 0) {

						for (int i=0; i < jsonArray.length(); i++) {
							SipServerInfo voipItem = new SipServerInfo();
							JSONObject o = (JSONObject) jsonArray.get(i);
							// getString throws JSONException when the key is absent, so a missing
							// "ip", "port" or "type" ends the whole parse rather than just
							// skipping this field.
							if(!ConstellationUtils.isBlank(o.getString("ip"))){
								String ip = MyCrpty.serverCrptyDecryp(o.getString("ip"));
								voipItem.setSipIp(ip);
							}

							if (!ConstellationUtils.isBlank(o.getString("port"))) {
								voipItem.setSipPort(o.getString("port"));
							}
							if (!ConstellationUtils.isBlank(o.getString("type"))) {
								voipItem.setSipType(o.getString("type"));
							}
							voipItem.setVoip(false);
							g_imServerList.add(voipItem);
						}
					}
				}

				if (docsss.has("server")) {
					JSONArray imJsonArray = (JSONArray) docsss.get("server");
					if (imJsonArray != null && imJsonArray.length() > 0) {
						for (int i = 0; i < imJsonArray.length(); i++) {
							SipServerInfo voipItem = new SipServerInfo();
							voipItem.setVoip(false);
							JSONObject o = (JSONObject) imJsonArray.get(i);
							if(!ConstellationUtils.isBlank(o.getString("ip"))){
								voipItem.setSipIp(MyCrpty.serverCrptyDecryp(o.getString("ip")));
							}
							if(!ConstellationUtils.isBlank(o.getString("port"))){
								voipItem.setSipPort(o.getString("port"));
							}
							if(!ConstellationUtils.isBlank(o.getString("type"))){
								voipItem.setSipType(o.getString("type"));
							}
							// type 0 keeps both kinds, 1 keeps only tcp and 2 keeps only the rest.
							// Tcp entries are inserted at index 0, so they end up reversed and
							// ahead of earlier entries: one voip V then servers [tcp A, udp B, tcp
							// C] with type 0 give [C, A, V, B].
							if(!ConstellationUtils.isBlank(o.getString("type")) && o.getString("type").equals("tcp")){
								if(type == 1 || type == 0){
									g_imServerList.add(0, voipItem);
								}
							}else {
								if(type == 2 || type == 0){
									g_imServerList.add(voipItem);
								}
							}
						}
					}
				}

			} else {
				// A failed parse or a nonzero errno yields an empty list, never null.
				return g_imServerList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLogs.printException(e);
		}
		return g_imServerList;
	}
}
