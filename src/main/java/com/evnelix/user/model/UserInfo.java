package com.evnelix.user.model;

import com.evnelix.model.net.base.BaseEntity;
import com.evnelix.nearby.entity.UserReceivePrivateImage;
import com.evnelix.nearby.entity.UserReceiveVideo;
import com.evnelix.nearby.entity.UserSendImage;
import com.evnelix.nearby.entity.UserSendPrivateImage;
import com.evnelix.nearby.entity.UserSendVideo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 用户信息对象
 *  
 *
 */
public class UserInfo extends BaseEntity implements Serializable{

	/**
	 * Keep this value unchanged so stored serialized instances still deserialize. Changing a
	 * field's type breaks that; adding a field leaves it at the Java default when reading old
	 * data.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * String fields default to empty strings, and object fields to null. medal_id starts as an
	 * empty list and assess, vip_level, is_msg_top and video_mode start as "0", so a fresh
	 * instance reads as "not set" rather than null.
	 */
	private String userid = "";
	private String username = "";
	private String province = "";
	private String city = "";
	private String online = "";
	private String isdnd = "";
	private String isfollowed = "";
	private String avatar = "";
	private String avatar_large = "";
	private String nickname = "";
	private String birthday = "";
	private String age = "";
	private String constellation = "";//星座
	private String gender = ""; // 0:保密1：男2：女
	private String assess = "0";//是否点评过用户 0代表没点评过，1代表点评过
	private String signsound = "";
	private String signsoundtime = "";
	private String soundsign_praised = "";//是否点过赞
	private String soundsignpraise = "";
	private String signtext = "";//签名
	private String avatarstatus = "";
	private String mobilestatus = "";
	private String signsoundstatus = "";
	private String glod = "";
	/**
	 * Counts, levels and coins are kept as raw strings with no parsing here. On a fresh instance
	 * Integer.parseInt(getExperience()) sees "" and throws NumberFormatException, so parse with a
	 * fallback.
	 */
	private String experience = "";
	private String nextexperience = "";
	private String charm = "";//女神值
	private String friendly = "";
	private String fri_name = "";
	private String next_friendly = "";
	private String next_fri_name = "";
	private String level = "";
	private String followers = "";
	private String following = "";
	private String flower = "";
	private String praise = "";
	private String pictrues = "";
	private String distance = "";
	private String max_pictrues = "";
	private String job = "";
	private String hobby = "";
	private String gift_num = "";
	private String tuhao_value = "";//土豪值
	private String goddess = "";
	private String star_level ="";
	private String voice_value = "";
	private String vip_level = "0";
	private UserReceivePrivateImage receive_private_image = null;
	private UserReceiveVideo receive_video = null;
	private UserSendImage send_image = null;
	private UserSendPrivateImage send_private_image = null;
	private UserSendVideo send_video = null;
	/**
	 * Starts as an empty list, but setMedal_id and the long constructor store the caller's list as
	 * given, so it can become null.
	 */
	private ArrayList<String> medal_id = new ArrayList<String>();
	private String avatar_verify = "";//头像是否认证
	private String is_show_ta = "";
	private String is_black = "";//是否拉黑该用户
	private String goldcoin = "";
	private String videocoin = "";
	private String is_msg_top = "0";//是否消息置顶 0否 1置顶
	private String video_mode = "0";// 视频模式 0 否 1 是
	/**
	 * These three default to "" rather than "0". Code that treats only "0" as "not blocked" will
	 * misread a fresh instance, so compare against "1" instead.
	 */
	private String check_message = "";// 屏蔽消息 0否 1是
	private String check_video = "";// 屏蔽视频 0否 1是
	private String check_voice = "";// 屏蔽语音 0否 1是
	/**
	 * 认证 0否 1 是
	 */
	private String cdr = "";

	public String getCdr() {
		return cdr;
	}

	public void setCdr(String cdr) {
		this.cdr = cdr;
	}

	public String getCheck_message() {
		return check_message;
	}

	public void setCheck_message(String check_message) {
		this.check_message = check_message;
	}

	public String getCheck_video() {
		return check_video;
	}

	public void setCheck_video(String check_video) {
		this.check_video = check_video;
	}

	public String getCheck_voice() {
		return check_voice;
	}

	public void setCheck_voice(String check_voice) {
		this.check_voice = check_voice;
	}

	public String getVideo_mode() {
		return video_mode;
	}

	public void setVideo_mode(String video_mode) {
		this.video_mode = video_mode;
	}

	public String getIs_msg_top() {
		return is_msg_top;
	}

	public void setIs_msg_top(String is_msg_top) {
		this.is_msg_top = is_msg_top;
	}

	public String getAssess() {
		return assess;
	}

	public void setAssess(String assess) {
		this.assess = assess;
	}

	public String getIs_show_ta() {
		return is_show_ta;
	}

	public void setIs_show_ta(String is_show_ta) {
		this.is_show_ta = is_show_ta;
	}

	public String getIs_black() {
		return is_black;
	}

	public void setIs_black(String is_black) {
		this.is_black = is_black;
	}

	/**
	 * No initializer, so unlike the other strings this is null until set.
	 */
	private String msg_style;


	public UserInfo() {
	}

	/**
	 * Fields absent from this parameter list keep their defaults: assess and is_msg_top and
	 * video_mode as "0"; soundsign_praised, soundsignpraise, charm, goddess, is_show_ta, is_black,
	 * the check_ fields and cdr as "". Set them separately after construction.
	 */
	public UserInfo(String userid, String username, String mobile,
			String province, String city, String online, String isdnd,
			String isfollowed, String avatar, String avatar_large,
			String nickname, String birthday, String age, String constellation,
			String gender, String signsound, String signsoundtime,
			String signtext, String avatarstatus, String mobilestatus,
			String signsoundstatus, String glod, String experience,
			String nextexperience, String friendly, String fri_name,
			String next_friendly, String next_fri_name, String level,
			String followers, String following, String flower, String praise,
			String pictrues, String distance, String lastlogin,
			String max_pictrues,
			String goldcoin, String videocoin, String job, String hobby,
			String gift_num, String tuhao_value, String star_level, 
			String voice_value, String vip_level, UserReceivePrivateImage receive_private_image, UserReceiveVideo receive_video,
			UserSendImage send_image, UserSendPrivateImage send_private_image,
			UserSendVideo send_video,ArrayList<String> medal_id,String avatar_verify,String msg_style) {
		super();
		this.userid = userid;
		this.username = username;
		this.province = province;
		this.city = city;
		this.online = online;
		this.isdnd = isdnd;
		this.isfollowed = isfollowed;
		this.avatar = avatar;
		this.avatar_large = avatar_large;
		this.nickname = nickname;
		this.birthday = birthday;
		this.age = age;
		this.constellation = constellation;// 星座
		this.gender = gender;
		this.signsound = signsound;
		this.signsoundtime = signsoundtime;
		this.signtext = signtext;
		this.avatarstatus = avatarstatus;
		this.mobilestatus = mobilestatus;
		this.signsoundstatus = signsoundstatus;
		this.glod = glod;
		this.experience = experience;
		this.nextexperience = nextexperience;
		this.friendly = friendly;
		this.fri_name = fri_name;
		this.next_friendly = next_friendly;
		this.next_fri_name = next_fri_name;
		this.level = level;
		this.followers = followers;
		this.following = following;
		this.flower = flower;
		this.praise = praise;
		this.pictrues = pictrues;
		this.distance = distance;
		this.max_pictrues = max_pictrues;
		this.goldcoin = goldcoin;
		this.videocoin = videocoin;
		this.job = job;
		this.hobby = hobby;
		this.gift_num = gift_num;
		this.tuhao_value = tuhao_value;
		this.star_level = star_level;
		this.voice_value = voice_value;
		this.vip_level = vip_level;
		// Stored as passed; any of these may be null, and callers must check before reading them.
		this.receive_private_image = receive_private_image;
		this.receive_video = receive_video;
		this.send_image = send_image;
		this.send_private_image = send_private_image;
		this.send_video = send_video;
		// Keeps a reference to the caller's list, so later changes to that list show up in this
		// object.
		this.medal_id = medal_id;
		this.avatar_verify = avatar_verify;
		this.msg_style = msg_style;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getIsdnd() {
		return isdnd;
	}

	public void setIsdnd(String isdnd) {
		this.isdnd = isdnd;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getSignsoundtime() {
		return signsoundtime;
	}

	public void setSignsoundtime(String signsoundtime) {
		this.signsoundtime = signsoundtime;
	}

	public String getSoundsign_praised() {
		return soundsign_praised;
	}

	public void setSoundsign_praised(String soundsign_praised) {
		this.soundsign_praised = soundsign_praised;
	}

	public String getSoundsignpraise() {
		return soundsignpraise;
	}

	public void setSoundsignpraise(String soundsignpraise) {
		this.soundsignpraise = soundsignpraise;
	}

	public String getSigntext() {
		return signtext;
	}

	public void setSigntext(String signtext) {
		this.signtext = signtext;
	}

	public String getAvatarstatus() {
		return avatarstatus;
	}

	public void setAvatarstatus(String avatarstatus) {
		this.avatarstatus = avatarstatus;
	}

	public String getMobilestatus() {
		return mobilestatus;
	}

	public void setMobilestatus(String mobilestatus) {
		this.mobilestatus = mobilestatus;
	}

	public String getSignsoundstatus() {
		return signsoundstatus;
	}

	public void setSignsoundstatus(String signsoundstatus) {
		this.signsoundstatus = signsoundstatus;
	}

	public String getGlod() {
		return glod;
	}

	public void setGlod(String glod) {
		this.glod = glod;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getNextexperience() {
		return nextexperience;
	}

	public void setNextexperience(String nextexperience) {
		this.nextexperience = nextexperience;
	}

	public String getCharm() {
		return charm;
	}

	public void setCharm(String charm) {
		this.charm = charm;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	/**
	 * Unlike most accessors here, these drop the underscore. Tools that map properties by getter
	 * name therefore see friName, nextFriendly and nextFriName, not the field names.
	 */
	public String getFriName() {
		return fri_name;
	}

	public void setFriName(String fri_name) {
		this.fri_name = fri_name;
	}

	public String getNextFriendly() {
		return next_friendly;
	}

	public void setNextFriendly(String next_friendly) {
		this.next_friendly = next_friendly;
	}

	public String getNextFriName() {
		return next_fri_name;
	}

	public void setNextFriName(String next_fri_name) {
		this.next_fri_name = next_fri_name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFollowers() {
		return followers;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getPictrues() {
		return pictrues;
	}

	public void setPictrues(String pictrues) {
		this.pictrues = pictrues;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMax_pictrues() {
		return max_pictrues;
	}

	public void setMax_pictrues(String max_pictrues) {
		this.max_pictrues = max_pictrues;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public void setGoldcoin(String goldcoin) {
		this.goldcoin = goldcoin;
	}

	public String getVideocoin() {
		return videocoin;
	}

	public void setVideocoin(String videocoin) {
		this.videocoin = videocoin;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getGift_num() {
		return gift_num;
	}

	public void setGift_num(String gift_num) {
		this.gift_num = gift_num;
	}

	public String getTuhao_value() {
		return tuhao_value;
	}

	public void setTuhao_value(String tuhao_value) {
		this.tuhao_value = tuhao_value;
	}

	public String getGoddess() {
		return goddess;
	}

	public void setGoddess(String goddess) {
		this.goddess = goddess;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getVoice_value() {
		return voice_value;
	}

	public void setVoice_value(String voice_value) {
		this.voice_value = voice_value;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public UserReceivePrivateImage getReceive_private_image() {
		return receive_private_image;
	}

	public void setReceive_private_image(UserReceivePrivateImage receive_private_image) {
		this.receive_private_image = receive_private_image;
	}

	public UserReceiveVideo getReceive_video() {
		return receive_video;
	}

	public void setReceive_video(UserReceiveVideo receive_video) {
		this.receive_video = receive_video;
	}

	public UserSendImage getSend_image() {
		return send_image;
	}

	public void setSend_image(UserSendImage send_image) {
		this.send_image = send_image;
	}

	public UserSendPrivateImage getSend_private_image() {
		return send_private_image;
	}

	public void setSend_private_image(UserSendPrivateImage send_private_image) {
		this.send_private_image = send_private_image;
	}

	public UserSendVideo getSend_video() {
		return send_video;
	}

	public void setSend_video(UserSendVideo send_video) {
		this.send_video = send_video;
	}

	/**
	 * Returns the live list rather than a copy; adding or removing items changes this object.
	 */
	public ArrayList<String> getMedal_id() {
		return medal_id;
	}

	/**
	 * Stores the list as given; passing null makes getMedal_id return null.
	 */
	public void setMedal_id(ArrayList<String> medal_id) {
		this.medal_id = medal_id;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}


	public String getMsg_style() {
		return msg_style;
	}

	public void setMsg_style(String msg_style) {
		this.msg_style = msg_style;
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"userid='" + userid + '\'' +
				", username='" + username + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				", online='" + online + '\'' +
				", isdnd='" + isdnd + '\'' +
				", isfollowed='" + isfollowed + '\'' +
				", avatar='" + avatar + '\'' +
				", avatar_large='" + avatar_large + '\'' +
				", nickname='" + nickname + '\'' +
				", birthday='" + birthday + '\'' +
				", age='" + age + '\'' +
				", constellation='" + constellation + '\'' +
				", gender='" + gender + '\'' +
				", assess='" + assess + '\'' +
				", signsound='" + signsound + '\'' +
				", signsoundtime='" + signsoundtime + '\'' +
				", soundsign_praised='" + soundsign_praised + '\'' +
				", soundsignpraise='" + soundsignpraise + '\'' +
				", signtext='" + signtext + '\'' +
				", avatarstatus='" + avatarstatus + '\'' +
				", mobilestatus='" + mobilestatus + '\'' +
				", signsoundstatus='" + signsoundstatus + '\'' +
				", glod='" + glod + '\'' +
				", experience='" + experience + '\'' +
				", nextexperience='" + nextexperience + '\'' +
				", friendly='" + friendly + '\'' +
				", fri_name='" + fri_name + '\'' +
				", next_friendly='" + next_friendly + '\'' +
				", next_fri_name='" + next_fri_name + '\'' +
				", level='" + level + '\'' +
				", followers='" + followers + '\'' +
				", following='" + following + '\'' +
				", flower='" + flower + '\'' +
				", praise='" + praise + '\'' +
				", pictrues='" + pictrues + '\'' +
				", distance='" + distance + '\'' +
				", max_pictrues='" + max_pictrues + '\'' +
				", job='" + job + '\'' +
				", hobby='" + hobby + '\'' +
				", gift_num='" + gift_num + '\'' +
				", tuhao_value='" + tuhao_value + '\'' +
				", goddess='" + goddess + '\'' +
				", star_level='" + star_level + '\'' +
				", voice_value='" + voice_value + '\'' +
				", vip_level='" + vip_level + '\'' +
				", receive_private_image=" + receive_private_image +
				", receive_video=" + receive_video +
				", send_image=" + send_image +
				", send_private_image=" + send_private_image +
				", send_video=" + send_video +
				", medal_id=" + medal_id +
				", avatar_verify='" + avatar_verify + '\'' +
				", is_show_ta='" + is_show_ta + '\'' +
				", is_black='" + is_black + '\'' +
				", goldcoin='" + goldcoin + '\'' +
				", videocoin='" + videocoin + '\'' +
				", is_msg_top='" + is_msg_top + '\'' +
				", msg_style='" + msg_style + '\'' +
				", video_mode='" + video_mode + '\'' +
				", check_message='" + check_message + '\'' +
				", check_video='" + check_video + '\'' +
				", check_voice='" + check_voice + '\'' +
				'}';
	}
}
