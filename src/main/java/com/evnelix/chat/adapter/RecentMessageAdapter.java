package com.evnelix.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.dao.GiftParser;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.entity.Gift;
import com.evnelix.chat.entity.RecentMessage;
import com.evnelix.common.constants.UserConstants;
import com.evnelix.common.link.ApiParser;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.more.entity.VipImage;
import com.evnelix.nearby.data.ResponseParser;
import com.evnelix.user.api.UserFacade;
import com.evnelix.user.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息列表适配器
 */
 public final class RecentMessageAdapter extends BaseAdapter {
         // 时间显示格式
         private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
         private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
 
         // 数据存储列表
         private LinkedList<RecentMessage> messages;
 
         private LayoutInflater inflater;
 
         // 图片加载配置
         private DisplayImageOptions roundImageOptions = null;
         private DisplayImageOptions plainImageOptions = null;
         private Map<String, VipImage> vipImages = null;
         private UserFacade userInfoManager = null;
         
         private Context context;
         private Map<String, String> medalUrls = null;
         /**
          * 
          * @param itemList 存储RecentMessage的列表
          */
         public RecentMessageAdapter(Context context,LinkedList<RecentMessage> itemList) {
                 super();
                 this.context = context;
                 // The list is kept by reference, so changes the caller makes to it appear after
                 // notifyDataSetChanged.
                 this.messages = itemList;
                 this.userInfoManager = new UserFacade();
                 this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 
                 // Avatars are drawn with 7dp rounded corners. Badges and medals use the plain
                 // options with no rounding.
                 this.roundImageOptions = new DisplayImageOptions.Builder()
                         .cacheInMemory(true)
                         .cacheOnDisc(true)
                         .displayer(
                                 new RoundedBitmapDisplayer(DisplayUtils.dpToPx(ApplicationBase.instance,7.0f))
                         )
                         .imageScaleType(ImageScaleType.EXACTLY)
                         .build();
                 
                 this.plainImageOptions = new DisplayImageOptions.Builder()
                 .cacheInMemory(true)
                 .cacheOnDisc(true)
                 .imageScaleType(ImageScaleType.EXACTLY)
                 .build();
                 
                 ResponseParser parseServerInfo = new ResponseParser();
                 vipImages = ResponseParser.parseVipImages();
                 int width = DisplayUtils.dpToPx(context,55f);
                 int height = DisplayUtils.dpToPx(context,55f);
                 ImageSize targetSize = new ImageSize(width, height);
                 medalUrls = parseServerInfo.parseMedalIcons();
         }
 
         @Override
         public int getCount() {
                 return null == messages ? 0 : messages.size();
         }
 
         @Override
         public Object getItem(int position) {
                 return null == messages ? null : messages.get(position);
         }
 
         @Override
         public long getItemId(int position) {
                 // Row ids are positions, so an id does not follow a message when the list is
                 // reordered.
                 return position;
         }
 
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
                 ViewHolder viewHolder = null;
                 // 加载布局为一个视图
                 if (null == convertView) {
                         viewHolder = new ViewHolder();
                         convertView = inflater.inflate(R.layout.chat_recent_message_item, null, false);
                         
                         
                         viewHolder.header = (ImageView)convertView.findViewById(R.id.iv_header); // 头像
                         viewHolder.unreadNum = (TextView)convertView.findViewById(R.id.tv_unread_num); // 未读消息数
                         viewHolder.showName = (TextView)convertView.findViewById(R.id.tv_show_name);// 姓名
                         viewHolder.showDesc = (TextView)convertView.findViewById(R.id.tv_show_desc); // 最后的一条消息
                         viewHolder.datetime = (TextView)convertView.findViewById(R.id.tv_datetime); // 日期或者时间
                         viewHolder.showFlag = (TextView)convertView.findViewById(R.id.tv_show_flag);
                         viewHolder.vipImg = (ImageView)convertView.findViewById(R.id.tv_vip_img);
                         viewHolder.userHead = (ImageView)convertView.findViewById(R.id.user_head);
                         viewHolder.medalImg = (ImageView)convertView.findViewById(R.id.medal_img);
                         convertView.setTag(viewHolder);
                         
                 } else {
                         viewHolder = (ViewHolder)convertView.getTag();
                 }
 
                 // getCount returns 0 for a null list, so this is only reached when the list
                 // exists.
                 RecentMessage item = messages.get(position);
                 
                 /* vip标签 */
                 viewHolder.vipImg.setVisibility(View.GONE);
                // 设置头像
				viewHolder.header.setImageBitmap(null);
				if (item.getUserInfo()!=null) {
					UserInfo userInfo = UserFacade.getUserDetail(item.getUserInfo().getUserid()+"");
					if (ConstellationUtils.isEmpty(userInfo.getAvatar())) {
						viewHolder.header.setTag("");
						viewHolder.header.setImageResource(R.drawable.ms_common_def_header_square);
					} else {
						
						AppLogs.log("recent_chat", "最近消息头像:"+userInfo.getAvatar());
						// The avatar URL is stored as the view tag. Rows with no avatar, or no
						// user info, get an empty tag and the default square header.
						viewHolder.header.setTag(userInfo.getAvatar());
						ImageLoader.getInstance()
						.displayImage(
								userInfo.getAvatar(),
								viewHolder.header, roundImageOptions);
					}
					//设置vip等级显示
					if (!ConstellationUtils.isEmpty(userInfo.getVip_level())
							&& !userInfo.getVip_level().equals("0")
							&& vipImages != null) {
						if (vipImages.get(userInfo.getVip_level()) != null
								&& ConstellationUtils.isNotBlank(vipImages.get(userInfo.getVip_level()).getImg_list())) {
							viewHolder.vipImg.setVisibility(View.GONE);
							ImageLoader.getInstance()
							.displayImage(
									vipImages.get(userInfo
											.getVip_level()).getImg_list(),
									viewHolder.vipImg,
									plainImageOptions);
							viewHolder.showName.setTextColor(Color.BLACK);
						} else{
							viewHolder.vipImg.setImageBitmap(null);
							viewHolder.vipImg.setVisibility(View.GONE);
							viewHolder.showName.setTextColor(Color.BLACK);
						}
							
					} else {
						viewHolder.vipImg
								.setImageBitmap(null);
						viewHolder.vipImg.setVisibility(View.GONE);
						viewHolder.showName.setTextColor(Color.BLACK);
					}
					
					String userMedal;
					if (medalUrls!=null&&medalUrls.size()>0
							&&userInfo.getMedal_id()!=null
							&&userInfo.getMedal_id().size()>0) {
						// Only the first medal id is shown.
						userMedal = medalUrls.get(userInfo.getMedal_id().get(0));
						viewHolder.medalImg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance()
						.displayImage(
								userMedal,
								viewHolder.medalImg,
								plainImageOptions);
					} else {
						viewHolder.medalImg.setVisibility(View.GONE);
						viewHolder.medalImg
								.setImageBitmap(null);
					}
					
					if (!"0".equals(userInfo.getAvatar_verify())) {
						"1".equals(userInfo.getAvatar_verify());
					} 
					// The official icon is re-shown further down for secretary IDs; every other
					// row keeps it hidden.
					viewHolder.userHead.setVisibility(View.GONE);
					
				} else {
					viewHolder.header.setTag("");
					viewHolder.header.setImageResource(R.drawable.ms_common_def_header_square);
				}
         
                 viewHolder.showName.setText(item.getShowName()); // 姓名或者聊天室名称
                 // Both branches set the name colour, so the colour chosen in the VIP block above
                 // is always overwritten here. Official accounts get the highlight colour and the
                 // official icon. Other rows are highlighted only when the item's own VIP level
                 // parses above 0.
                 if (UserConstants.secretaryID.contains(item.getUserid())) {
                 	viewHolder.userHead.setVisibility(View.VISIBLE);
                 	viewHolder.showName.setTextColor(Color.parseColor("#f74c31"));
                 	viewHolder.userHead.setBackgroundResource(R.drawable.ms_message_official_icon);
				} else {
					viewHolder.userHead.setVisibility(View.GONE);
					if (item.getUserInfo() != null && item.getUserInfo().getVip_level() != null
							&& ConstellationUtils.safeParseInt(item.getUserInfo().getVip_level())>0) {
						viewHolder.showName.setTextColor(Color.parseColor("#f74c31"));
					} else {
						viewHolder.showName.setTextColor(Color.parseColor("#000000"));
					}
					
				}
                 
                 String body = "";
                 // Each media type shows a fixed label instead of its payload. Plain text is shown
                 // as-is, except from official accounts, where tag markup is stripped. Types not
                 // listed here also go through stripTags.
                 if (item.getCommType() == 0) {
						if (!UserConstants.secretaryID.contains(item.getUserid())) {
							body = item.getMessage();
                         } else {
                         	body= stripTags(item.getMessage());
                         }
                         
				} else if (item.getCommType() == 14) {
                         body = "[小游戏]";  
                 }else if (item.getCommType() == 1) {
                         body = "[图片]";
                 }else if (item.getCommType() == 9) {
                         body = "[私照]";
                 }else if (item.getCommType() == 2) {
                         body = "[语音]"; 
                 }else if(item.getCommType() == 10){ 
                	 body = "[小视频]";
                 }else if (item.getCommType() == 3) {
                         body = "[语音通话]";
                 }else if (item.getCommType() == 13) {
                	 body = "[视频通话]";
                 }
                 else if (item.getCommType() == 5) {
                	 int number = ConstellationUtils.safeParseInt(item.getMessage());
    					ChatMessageDao dao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
    					ChatMessage info = dao.findMessage(item.getMsgID());
						if (info != null) {
							// The wording depends on whether the stored message came from the
							// logged-in user. If no stored message is found, the preview stays
							// empty.
							if (info.getFromUserid().equals(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))) {
								// The count in the message picks the flower: below 3 is orange, 3
								// or 4 is red, 5 and above is gold.
								if (number < 3) {
									body = "[送出了橙花]";
								}else if(number == 3 || number == 4){
									body = "[送出了红花]";
								}else{
									body = "[送出了金花]";
								}
							} else {
								if(number < 3){
									body = "[送了你橙花]";
								}else if(number == 3 || number == 4){
									body = "[送了你红花]";
								}else{
									body = "[送了你金花]";
								}
							}
						}
                 }else if (item.getCommType() == 6) {
                	 ChatMessageDao dao = ChatMessageDao.getInstance(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
 					ChatMessage info = dao.findMessage(item.getMsgID());
 					 if (info != null){
 						 if (info.getFromUserid().equals(SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"))){
 							 Gift gift = GiftParser.parseGift(info.getBody());
 							// Only gifts sent by the current user show the gift name, parsed from
 							// the stored message body.
 							body = "送出了["+gift.getName()+"]";
 						 }else{
 							body = "[对方发来礼物]";
 						 }
 						 
 					 }
                	 
                 }
                 else if (item.getCommType() == 11) {
                	 new ResponseParser();
         			// A question message previews its question text; an activity message previews
         			// its title.
         			body = ResponseParser.parseQuestionMessage(item.getMessage()).getQuestion().getQcontent();
                 }
                 else if (item.getCommType() == 12) {
                	 new ApiParser();
         			body = ApiParser.parseActivity(item.getMessage()).getTitle();
                 }
                 else {
                         body = stripTags(item.getMessage());
                 }
                 // A distance of exactly -1.0 blanks the preview for every message type, after the
                 // type-specific text has been built.
                 if(-1.0 == item.getDistance()){
                	 body = "";
                 }
                 // Voice calls never show a status flag, whatever their state.
                 if(item.getCommType() == 3)	{
                	 viewHolder.showFlag.setVisibility(View.GONE);
                     viewHolder.showDesc.setText(body);
                 } else if (item.getState() == 1) { // 消息状态，1：已读；0：送达；3：失败；4：草稿
                         
                         // 根据最后的一条消息，看看是不是已读的，来显示标识
                         viewHolder.showFlag.setVisibility(View.VISIBLE);
                         viewHolder.showFlag.setBackgroundResource(R.drawable.ms_read_bg);
                         viewHolder.showFlag.setText("已读");
                         viewHolder.showDesc.setText(body);
                 } else if (item.getState() == 0) {
                         viewHolder.showFlag.setVisibility(View.VISIBLE);
                         viewHolder.showFlag.setBackgroundResource(R.drawable.ms_ltq_sd);
                         viewHolder.showFlag.setText("送达");
                         viewHolder.showDesc.setText(body);
                 } else if (item.getState() == 3) {
                         viewHolder.showFlag.setVisibility(View.VISIBLE);
                         viewHolder.showFlag.setBackgroundResource(R.drawable.ms_ltq_cf);
                         viewHolder.showFlag.setText("失败");
                         viewHolder.showDesc.setText(body);
                 }else if (item.getState() == 4) {
                         viewHolder.showFlag.setVisibility(View.GONE);
                         // Drafts get a red [草稿] prefix rendered through Html.fromHtml, ahead of
                         // the normal preview.
                         viewHolder.showDesc.setText(Html.fromHtml("<font color='#ff0000'>[草稿]</font>" + body));
                 }
                 else if (item.getState() == -1) {
                         viewHolder.showFlag.setVisibility(View.GONE);
                         viewHolder.showDesc.setText(body);
     					// This lookup takes the user id from the login info; the gift and flower
     					// branches above read it from shared preferences.
     					ChatMessageDao dao = ChatMessageDao.getInstance(ApplicationBase.loginInfo
     							.getUserid());
     					ChatMessage info = dao.findMessage(item
     							.getMsgID());
     					if (info != null  && item.getCommType() == 6){					
     						 if (info.getLocalFileName() .equals("unplay")) {
     							viewHolder.showDesc.setTextColor(Color.parseColor("#b71414"));
     						 } else{
     							viewHolder.showDesc.setTextColor(Color.parseColor("#888888"));
     						 }
     					}else{
     						viewHolder.showDesc.setTextColor(Color.parseColor("#888888"));
     					}
     					
                 }
                 else {
                         viewHolder.showFlag.setVisibility(View.GONE);
                         viewHolder.showDesc.setText(body);
                 }
                 
                 
 
                 // 显示消息未读数目，0不显示
                 if (item.getNewNum() > 0) {
                     viewHolder.unreadNum.setVisibility(View.VISIBLE);
                     if(item.getNewNum()>0&&item.getNewNum()<=9){
                             viewHolder.unreadNum.setBackgroundResource(R.drawable.ms_red_bg_bai1);
                     }else if(item.getNewNum()>=10&&item.getNewNum()<=99){
                             viewHolder.unreadNum.setBackgroundResource(R.drawable.ms_red_bg_bai);
                     }else if(item.getNewNum()>99){
                             viewHolder.unreadNum.setBackgroundResource(R.drawable.ms_red_bg_bai);                            
                     }
                     
                         // Counts above 99 are capped at "99+". Counts of 10 and more share the
                         // wider badge background.
                         viewHolder.unreadNum.setText(item.getNewNum()>99?"99+":""+item.getNewNum() );
                 } else {
                         viewHolder.unreadNum.setVisibility(View.GONE);
                 }
 
                 // 显示时间，为0表示时间没有设置
                 if (item.getCreateTime() > 0) {
                         Date nowtime = new Date(System.currentTimeMillis());
                         Date sendDateTime = new Date(item.getCreateTime());
                         // A date counts as today only when month and day-of-month both match; the
                         // year is not compared. For a month change, MM-dd is shown. Within the
                         // same month, a one-day gap shows 昨天 instead, e.g. sent on the 14th and
                         // viewed on the 15th.
                         if( (nowtime.getMonth() != sendDateTime.getMonth()) || ((nowtime.getDate()-sendDateTime.getDate())>0) ) {
                                // 如果不是今天
                                 viewHolder.datetime.setText(""+dateFormat.format(sendDateTime));
                                 
                                 if(nowtime.getMonth() == sendDateTime.getMonth()) {
                                         if( (nowtime.getDate()-sendDateTime.getDate())==1 )
                                                viewHolder.datetime.setText( "昨天" );
                                 }
                         } else {
                                 viewHolder.datetime.setText( ""+timeFormat.format(sendDateTime) );
                         }
                 } else {
                         viewHolder.datetime.setText("");
                 }
                 return convertView;
         }
         
        /**
         * Replaces each <tag ...>text</tag> pair with its inner text. The match is non-greedy, so
         * each pair is matched separately. For example, "hi <tag x=1>Bob</tag>!" becomes "hi
         * Bob!".
         */
        private static String stripTags(String ss) {
                String pattern = "<tag(.*?)>(.*?)</tag>";
                Pattern r = Pattern.compile( pattern );
                Matcher m = r.matcher(ss);
                List<String> stripStr = new ArrayList<String>();
                List<String> sourceStr = new ArrayList<String>();
                int i=0;
                
                while( m.find() ) {
                        stripStr.add( m.group(0) );
                        sourceStr.add( m.group(2));
                        i++;
                }
                
                for(i=0;i<stripStr.size();i++){
                        // String.replace swaps every occurrence, so a repeated identical tag is
                        // already gone by its second entry, and that pass changes nothing.
                        ss = ss.replace( stripStr.get(i), sourceStr.get(i) );
                }
                
                return ss;
        }
 
         /**
          * 对应的界面控件
          */
         private final class ViewHolder {
                 ImageView header;       // 头像
                 TextView unreadNum;     // 未读信息量
                 TextView showName;      // 姓名
                 TextView showDesc;      // 最后的一条消息
                 TextView datetime;      // 发送时间
                 TextView showFlag;      // 发送状态
                 ImageView vipImg;
                 ImageView userHead;
                 ImageView medalImg;
         }
 }
