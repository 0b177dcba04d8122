/*
 * Builds the list of SIP servers to connect to, first from a remote request, then from the copy
 * cached in shared preferences under "voipList", and finally from two default entries whose hosts
 * come from a random DNS lookup. getVoipList writes the cache only when a fresh response parses to
 * a non-empty list, so a bad response never replaces a good cached copy. checkVoipInfo reports
 * whether that cache holds anything. getVoiceAdapter is a separate path: it reads an "adapter"
 * object from a config call, keeps it under "voice_adapter_new" and tells SipManager when it
 * changes.
 */
package com.calmevik.sip;

import com.dorrerel.contants.Constants;
import com.dorrerel.entity.SipServerInfo;
import com.dorrerel.http.HttpJarInterface;
import com.dorrerel.http.HttpJarNet;
import com.dorrerel.parseJson.OperateJson;
import com.dorrerel.parseJson.ParseVoipList;
import com.dorrerel.tools.AppLogs;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.ServerApi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoipBiz {
	/**
	 * 获取服务器列表，失败时使用本地缓存或默认列表
	 */
	public List<SipServerInfo> getVoipList(){	
		HttpJarNet.RequestCallBackInfo info = HttpJarInterface.getInstance(
				Constants.getApplication()).getVoipList();
		AppLogs.printLog("pjsua", "serverList:"
				+ info.serverStatusCode + "\r\n" + info.serverCallBackInfo);
		String voipList= "";
		List<SipServerInfo> serverList=null;
		// Every failure path (request failed or non-200 status, blank body, null or empty parse)
		// ends in parseVoipList(1), which tries the cache and then the defaults.
		if (info.requestStatus && info.serverStatusCode == 200) {
			voipList = info.serverCallBackInfo;
			if (!ConstellationUtils.isBlank(voipList)) {
				serverList = new ParseVoipList().parseVoipList(voipList,1);
				if (serverList != null && serverList.size() > 0) {
					AppLogs.printLog("pjsua", "服务器列表写入成功");					
					// The raw response text is cached, not the parsed list, so later fallbacks
					// re-parse it with whatever connectType they are given.
					SharePreferenceHelp.getInstance(Constants.getApplication())
							.setStringValue("voipList", voipList);
				} else {
					serverList = parseVoipList(1);
				}
			} else {
				serverList = parseVoipList(1);
			}
		} else {
			serverList = parseVoipList(1);
		}
		return serverList;
	}
	
	/**
	 * Returns the cached list parsed with connectType, or the defaults when the cache is blank;
	 * the defaults are always built with type 1 (tcp) here, whatever connectType is.
	 */
	public List<SipServerInfo> parseVoipList(int connectType) {
		String serverJsonIp = SharePreferenceHelp.getInstance(
				Constants.getApplication()).getStringValue("voipList");
		List<SipServerInfo> serverList = null;
		if (ConstellationUtils.isBlank(serverJsonIp)) {
			AppLogs.printLog("pjsua", "获得默认服务器列表");
			serverList = getDefaultServerIp(1);
		} else {
			AppLogs.printLog("pjsua", "读取本地文件服务器列表");
			// Whatever the parser returns is passed back unchanged; this branch does not fall back
			// to the defaults.
			serverList = new ParseVoipList().parseVoipList(serverJsonIp,
					connectType);
		}
		return serverList;
	}
	
	/**
	 * Each host is drawn and resolved on its own, so both entries can name the same address; a
	 * failed lookup is replaced by a fixed literal. Type 1 gives "tcp" entries on port "5066", any
	 * other value gives "udp".
	 */
	public List<SipServerInfo> getDefaultServerIp(int type) {
		String hostIP1 = getHostAdress(getRandromNum());
		String hostIP2 = getHostAdress(getRandromNum());
		String host = "";
		String host1 = "";
		if (ConstellationUtils.isBlank(hostIP1)) {
			host =  "203.0.113.1";
		} else {
			host =  hostIP1;
		}
		if (ConstellationUtils.isBlank(hostIP2)) {
			host1 =  "203.0.113.2";
		} else {
			host1 = hostIP2;
		}
		List<SipServerInfo> sipServerInfos = new ArrayList<SipServerInfo>();
		if(type == 1){
			sipServerInfos.add(new SipServerInfo(host, "5066",
					"tcp", false));
			sipServerInfos.add(new SipServerInfo(host1, "5066",
					"tcp", false));
		}else{
			sipServerInfos.add(new SipServerInfo(host, "5066",
					"udp", false));
			sipServerInfos.add(new SipServerInfo(host1, "5066",
					"udp", false));
		}
		
		return sipServerInfos;
	}
	/**
     * 从负载均衡池中随机取一个主机名
     * @return
     */
	public static String getRandromNum() {
		// The pool has ten names, matching nextInt(10), which yields an index from 0 to 9; growing
		// the pool needs the bound changed too.
		String[] strings = { "lb1.alpha.example", "lb2.alpha.example", "lb1.beta.example",
				"lb1.gamma.example", "lb1.delta.example", "lb1.epsilon.example",
				"lb2.beta.example", "lb2.gamma.example", "lb2.delta.example",
				"lb2.epsilon.example"};
		Random random = new Random();
		int x = random.nextInt(10);
		return strings[x];
	}
	
    /**
     * Does a blocking DNS lookup and returns the textual IP of the address getByName gives, or ""
     * for an unknown host, which getDefaultServerIp turns into its fallback literal.
     */
    public static String getHostAdress(String host) {
        String ip = "";
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return ip;
        }
        ip = address.getHostAddress();
        return ip;
    }
    
    /**
     * Only checks that cached text exists, not that it still parses to a usable list.
     */
    public boolean checkVoipInfo() {
		String voipJsonFile = SharePreferenceHelp.getInstance(
				Constants.getApplication()).getStringValue("voipList");
		if (!ConstellationUtils.isBlank(voipJsonFile)) {
			return true;
		}
		return false;
	}
    
    
    public void getVoiceAdapter(){
   	 HttpHelper.HttpResult backInfo = ServerApi.gkConfig();
   	 // Stays -1 when "errno" is absent or not an int, which blocks the adapter update below; only
   	 // 0 lets it through.
   	 int errno = -1;
   	if (backInfo.success && backInfo.statusCode == 200) {
			JSONObject docsss = OperateJson.ReadJsonString(backInfo.content, false);
				if (docsss != null && docsss.has("errno")) {
					try {
						errno = docsss.getInt("errno");
					} catch (JSONException e) {
						errno = -1;
					}
					if (errno == 0 ) {
						if (docsss.has("adapter")) {
						JSONObject jsonObject;
						try {
							jsonObject = docsss.getJSONObject("adapter");
							if (jsonObject != null) {
							 String newvoice_adapter = jsonObject.toString();	
							 SharePreferenceHelp		 mSharePreferenceHelp = SharePreferenceHelp
										.getInstance(Constants.getApplication());
				        	// Compares the adapter's JSON text with the stored copy, so a repeated
				        	// identical config neither rewrites preferences nor triggers
				        	// setNewVoiceAdaper.
				        	if(!mSharePreferenceHelp.getStringValue("voice_adapter_new").equals(newvoice_adapter)){
								mSharePreferenceHelp.setStringValue("voice_adapter_new", newvoice_adapter);
								SipManager.getInstance().setNewVoiceAdaper();
						     }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						}
					}
				}
   	}
	
    }
    

}
