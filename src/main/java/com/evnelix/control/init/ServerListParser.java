/*
 * Parses a server-list XML document with SAX and writes the results into static fields that other
 * code reads after parsing. startElement records the current tag, and characters stores the text
 * of alias, ip, port, update, desc, downurl and msm. endElement clears the tag, and on each
 * closing server element it appends a complete alias/IP/Port record to the StringBuffer at
 * serverIndex in servers. The ip text is Base64-decoded and its parts rearranged before storing.
 */
package com.evnelix.control.init;

import com.dorrerel.tools.Base64;
import com.evnelix.common.util.ConstellationUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器列表文件
 *
 */
public final class ServerListParser extends DefaultHandler {
	
	/**
	 * Must already hold a StringBuffer for each server to be accepted; the parser appends to
	 * existing entries by serverIndex and never adds elements.
	 */
	public static ArrayList<StringBuffer> servers;
	public static String downloadUrl = "";
	public static String updateVersion, updateDesc, msmText;
    public static String channelId = "1";
    public static String platformId = "1";
    public static String appTitle = "赚话费";

    private String alias;
	private String ip;
	private String port;
    private String currentTag;

	public int serverIndex;


	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		currentTag = localName;
		// Reset so that the text collected in characters starts fresh for each downurl element.
		if (localName.equals("downurl")) {
			downloadUrl = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// currentTag is set in startElement before any element text is delivered.
		if (currentTag.equals("alias")) {
			alias = new String(ch, start, length);
		}
		else if (currentTag.equals("ip")) {
			String encode = new String(ch, start, length);
			String[] textArray = new String(Base64.decode(encode, 0)).split("\\.");//把IP地址由“.”分割成字符串数组
			// Decoded text without exactly four dot-separated parts leaves ip empty, which makes
			// endElement drop that server.
			if (textArray == null || textArray.length != 4) {
				ip = "";
			}
			else {
				textArray[0] = String.valueOf(ConstellationUtils.safeParseInt(textArray[0]) - 1);
				textArray[3] = String.valueOf(ConstellationUtils.safeParseInt(textArray[3]) - 2);
				//回写解密后的IP地址
				String temp = textArray[1];
				textArray[1] = textArray[2];
				textArray[2] = temp;
				ip = textArray[0] + "." + textArray[1] + "." + textArray[2] + "." + textArray[3];
			}
		}//解码IP地址并回写
		else if (currentTag.equals("port")) {
			port = new String(ch, start, length);
		}
		if(currentTag.equals("update")){
			updateVersion= new String(ch, start, length);
		}

		if (currentTag.equals("desc")){
			updateDesc = new String(ch, start, length);
		}else if(currentTag.equals("downurl")) {
			// Appended rather than assigned because SAX may split one element's text across
			// several characters calls.
			downloadUrl = downloadUrl + new String(ch, start, length);
		} else if(currentTag.equals("msm")){
			msmText = new String(ch, start, length);
		} else if(currentTag.equals("recharge")){

		}
	}


	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		currentTag = "";
		if (localName.equals("server")) {
			// A server missing any field is dropped and serverIndex does not advance.
			if (alias != null && !alias.equals("") && !ConstellationUtils.isBlank(ip) && !ConstellationUtils.isBlank(port)){
				StringBuffer tempBuffer = servers.get(serverIndex);
				tempBuffer.append("alias:").append(alias).append("\r\n");
				tempBuffer.append("IP:").append(ip).append("\r\n");
				tempBuffer.append("Port:").append(port).append("\r\n");
				serverIndex++;
			}
		}
	}


	@Override
	public void endDocument() throws SAXException {
		
	}

}
