/*
 * Opens a full-screen image pager for one chat conversation. It loads that friend's messages from
 * the logged-in user's message DAO and keeps only the image messages, turning each into a URL. It
 * also records the position of the tapped message (the "msgID" extra). The URL list, start index
 * and the intent extras are then handed to an ImagePagerFragment that replaces the placeholder
 * container.
 */
package com.evnelix.chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.R;
import com.evnelix.chat.dao.ChatMessageDao;
import com.evnelix.chat.entity.ChatMessage;
import com.evnelix.chat.fragment.ImagePagerFragment;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.model.net.ServerApi;

import java.util.ArrayList;
import java.util.LinkedList;

public class ChatImagePagerActivity extends FragmentActivity {

	private FragmentManager fragmentManager;
	private ArrayList<String> imageUrls;

	private String friendId = "";
	private String loginUserName = "";
	private String msgId = "";
	private int currentIndex = 0;
	private ChatMessageDao chatDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_pager_layout);

		friendId = getIntent().getStringExtra("friendId");
		msgId = getIntent().getStringExtra("msgID");
		String loginUsername = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		// With no stored user id the DAO is never queried, so imageUrls stays null and
		// currentIndex stays 0 when passed to the fragment.
		if (!ConstellationUtils.isBlank(loginUsername)) {
			chatDao = ChatMessageDao.getInstance(loginUsername);
			LinkedList<ChatMessage> tempList = chatDao.getMessagesByUser(friendId);
			imageUrls = new ArrayList<String>();
			for (int i = 0; i < tempList.size(); i++) {
				ChatMessage cm = tempList.get(i);
				// Only messages with comm type 1 become pager pages.
				if (cm.getCommType() == 1) {
					if ("send".equals(cm.getMsgSendType()) && !ConstellationUtils.isBlank(cm.getLocalFileName())) {
						imageUrls.add("file://" + cm.getLocalFileName());
					} else if (!ConstellationUtils.isBlank(cm.getBody())) {
						imageUrls.add(ServerApi.getMessageUrl(cm.getBody()));
					}
					// The index is taken right after this message's URL is added. For example,
					// messages [text, image A, image B(msgID)] give URLs [A, B] and currentIndex
					// 1.
					if (!ConstellationUtils.isBlank(msgId) && msgId.equals(cm.getMsgID())) {
						currentIndex = imageUrls.size() - 1;
					}
				}
			}
		}

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		ImagePagerFragment pagerFragment = new ImagePagerFragment();
		pagerFragment.setImageUrls(imageUrls);
		pagerFragment.setCurrentIndex(currentIndex);
		// The whole intent extras bundle is also passed through as the fragment's arguments.
		pagerFragment.setArguments(getIntent().getExtras());
		transaction.replace(R.id.imagepager_fragment, pagerFragment);
		transaction.commit();

	}

}
