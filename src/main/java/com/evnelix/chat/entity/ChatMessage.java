/*
 * Holds one chat message for display and storage: ids, sender and receiver, body, times, location,
 * send state and media file data. The transient fields reference the views currently showing the
 * message; serialization skips them and a clone shares them. equals and hashCode both use msgID,
 * so messages with the same id act as one key in hash-based collections. The static helpers search
 * a list by id or filter it for unread received messages.
 */
package com.evnelix.chat.entity;

import android.widget.LinearLayout;

import com.evnelix.chat.view.RoundProgressBar;
import com.evnelix.common.view.DrawWaverView;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMessage implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from msgID and plays no part in equality.
	 */
	private int _ID;
	private String msgID;// 消息ID
	private String showName;// 显示名字
	private double lon;// 经度
	private double lat;// 纬度

	private String pace;//脚印数
	/**
	 * For received messages, getMessagebyack treats 0 as unread.
	 */
	private int ack;//是否已经读取

	/**
	 * distance and fromUserid start as text, "0" and "", while toUserid and body stay null until
	 * set.
	 */
	private String distance="0";//距离
	private String fromUserid="";

	private String toUserid;
	private String body;
	private long createTime;
	private long ackTime;
	private String msgSendType;
	private int flowerNumber=0;//使用了多少朵花
	private int state;
	private int commType=0;
	private boolean playFlag=false;
	private String localFileName="";
	private long fileLength;
	private String extraCoin="";
	private String tipContent="";
	private boolean isOffline =false;
	private boolean showDate = false;

	/**
	 * Excluded from serialization, so a deserialized message has null view references and its
	 * views must be attached again.
	 */
	private transient LinearLayout linearLayout;
	private transient RoundProgressBar curRoundProgressBar;
	private transient DrawWaverView drawWaverView;
	
	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}
	
	
	public int getFlowerNumber() {
		return flowerNumber;
	}
	public void setFlowerNumber(int flowerNumber) {
		this.flowerNumber = flowerNumber;
	}
	public String getExtraCoin() {
		return extraCoin;
	}
	public void setExtraCoin(String extraCoin) {
		this.extraCoin = extraCoin;
	}
	public String getTipContent() {
		return tipContent;
	}
	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}
	public String getPace() {
		return pace;
	}
	public int getAck() {
		return ack;
	}
	public void setAck(int ack) {
		this.ack = ack;
	}
	public void setPace(String pace) {
		this.pace = pace;
	}
	public int get_ID() {
		return _ID;
	}
	public void set_ID(int _ID) {
		this._ID = _ID;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getCommType() {
		return commType;
	}
	public void setCommType(int commType) {
		this.commType = commType;
	}

	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getMsgSendType() {
		return msgSendType;
	}
	public void setMsgSendType(String msgSendType) {
		this.msgSendType = msgSendType;
	}
	public String getLocalFileName() {
		return localFileName;
	}
	public void setLocalFileName(String localFileName) {
		this.localFileName = localFileName;
	}
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public long getAckTime() {
		return ackTime;
	}
	public void setAckTime(long ackTime) {
		this.ackTime = ackTime;
	}

	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getFromUserid() {
		return fromUserid;
	}
	public void setFromUserid(String fromUserid) {
		this.fromUserid = fromUserid;
	}
	public String getToUserid() {
		return toUserid;
	}
	public void setToUserid(String toUserid) {
		this.toUserid = toUserid;
	}
	public boolean isPlayFlag() {
		return playFlag;
	}
	public void setPlayFlag(boolean playFlag) {
		this.playFlag = playFlag;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setIsOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	
	/**
	 * Linear scan that returns the first message whose msgID equals msgid, or null when none does.
	 * msgid must not be null, because equals is called on it.
	 */
	public static ChatMessage getMessagebyId(ArrayList<ChatMessage> infolist,String msgid){
		ChatMessage info=null;
		for (ChatMessage mesage : infolist) {
			if(msgid.equals(mesage.getMsgID())){
				info=mesage;
				break;
			}
		}
		return info;
	}
	//获得未读取的消息
	public static ArrayList<ChatMessage> getMessagebyack(ArrayList<ChatMessage> infolist){
		// Keeps messages whose msgSendType is exactly "receiver" and whose ack is 0, in list
		// order. Calling equals on the constant tolerates a null msgSendType.
		ArrayList<ChatMessage> replist=new ArrayList<ChatMessage>();
		for (ChatMessage mesage : infolist) {
			if("receiver".equals(mesage.getMsgSendType()) && mesage.getAck()==0){
				replist.add(mesage);
			}
		}
		return replist;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ChatMessage) {
			// Equality is by msgID only; a message without one (findMessage's empty result) equals none.
			return getMsgID() != null && getMsgID().equals(((ChatMessage) o).getMsgID());
		}
		// For null or any non-ChatMessage this falls back to identity, which cannot match, so the
		// result is false.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Equal msgIDs give equal hashes; a message without a msgID uses its identity hash.
		return getMsgID() != null ? getMsgID().hashCode() : super.hashCode();
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}

	public RoundProgressBar getCurRoundProgressBar() {
		return curRoundProgressBar;
	}

	public void setCurRoundProgressBar(RoundProgressBar mCurRoundProgressBar) {
		this.curRoundProgressBar = mCurRoundProgressBar;
	}

	public DrawWaverView getDrawWaverView() {
		return drawWaverView;
	}

	public void setDrawWaverView(DrawWaverView drawWaverView) {
		this.drawWaverView = drawWaverView;
	}
	
	@Override
	public Object clone() {  
		Object o = null;  
        try {  
            // Object.clone makes a shallow copy, so strings and view references are shared, not
            // duplicated. The class implements Cloneable, so super.clone succeeds here.
            o = super.clone();  
        } catch (CloneNotSupportedException e) {  
        }  
        return o;  
    }
}
