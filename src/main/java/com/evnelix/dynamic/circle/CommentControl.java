/*
 * Holds the state of one comment input session for the blog list. open() stores the target blog,
 * its list position, the comment type and the users. It then measures the blog row's height and,
 * for replies, how far the replied comment's bottom sits above the row's bottom. scrollToComment()
 * combines these with the activity's keyboard and input sizes to place the row just above the
 * input box. The send button passes the stored values to the callback and hides the panel.
 * setListView() must come before open() for the measurements to happen, and open() must come
 * before scrollToComment().
 */
package com.evnelix.dynamic.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;

import com.evnelix.R;
import com.evnelix.common.callback.ResultListener;
import com.evnelix.common.util.DisplayUtils;
import com.evnelix.dynamic.entity.BlogEntity;
import com.evnelix.dynamic.view.MyBlogActivity;
import com.evnelix.user.model.UserInfo;

/**
 * 
 * @类名称: CommentControl
 * @描述 : 评论
 * 
 */
public final class CommentControl {

	/**
	 * scrollToComment casts this to MyBlogActivity, so it must be that activity when scrolling is
	 * used.
	 */
	private Context context;
	/** 对应的评论内容edittext **/
	private EditText editText;
	private ResultListener commentCallback;
	private int circlePosition;
	private BlogEntity blogEntity;
	private int commentType;
	private int commentPosition;
	private UserInfo user;
	private UserInfo replyUser;
	private int itemHeight;
	/**
	 * The distance in pixels from the replied comment view's bottom down to the blog row's bottom,
	 * summed through each parent between them.
	 */
	private int commentOffset;
	private ListView listView;
	private View editTextBody;
	private View sendButton;

	/**
	 * 
	 * @构造函数 : 构造函数
	 * 
	 * @param context
	 * @param editTextBody
	 * @param editText
	 * @param sendBt
	 */
	public CommentControl(Context context, View editTextBody, EditText editText, View sendBt) {
		blogEntity = null;
		this.context = context;
		this.editTextBody = editTextBody;
		this.editText = editText;
		sendButton = sendBt;
		// The handler reads the fields at click time, so it sends whatever the latest open()
		// stored.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentCallback != null) {
					// Values go out packed in arrays: ints as [circlePosition, commentType] and
					// users as [user, replyUser], with result code 107.
					int[] newInt = { circlePosition, commentType };
					UserInfo[] infos = { user, replyUser };
					commentCallback.onResultWithArgs(107, blogEntity, newInt, infos);
				}
				// The panel and keyboard are hidden even when no callback is set.
				setPanelVisibility(View.GONE);
			}
		});
	}

	/**
	 * 
	 * @描述方法 : 设置动态列表的listView
	 * 
	 * @param mListView
	 */
	public void setListView(ListView mListView) {
		listView = mListView;
	}

	/**
	 * 
	 * @描述方法 : 打开评论
	 * 
	 * @param callback
	 * @param item
	 * @param mCirclePosition
	 * @param commentType
	 * @param user
	 * @param replyUser
	 * @param commentPosition
	 */
	public void open(ResultListener callback, BlogEntity item, int mCirclePosition, int commentType, UserInfo user,
			UserInfo replyUser, int commentPosition) {
		this.circlePosition = mCirclePosition;
		this.commentCallback = callback;
		this.blogEntity = item;
		this.commentType = commentType;
		this.user = user;
		this.replyUser = replyUser;
		this.commentPosition = commentPosition;
		setPanelVisibility(View.VISIBLE);
		if (listView != null) {
			int headerViewsCount = listView.getHeaderViewsCount();
			// Converts a data position to a child index among the visible rows; with 2 headers and
			// first visible position 5, data row 7 is child 7 - (5 - 2) = 4. Rows that are off
			// screen give null.
			int firstVisiblePosition = listView.getFirstVisiblePosition() - headerViewsCount;
			View childView = listView.getChildAt(mCirclePosition - firstVisiblePosition);
			if (childView != null) {
				// When the row is not visible, itemHeight keeps the value from an earlier open().
				itemHeight = childView.getHeight();
			}

			// 如果是评论回复
			if (commentType == 1 && childView != null) {
				// 评论ListView
				AppNoScrollerListView mListView = (AppNoScrollerListView) childView
						.findViewById(R.id.dynamic_commentList);
				if (mListView != null) {
					// The inner comment list is indexed without header adjustment.
					firstVisiblePosition = mListView.getFirstVisiblePosition();
					View commentView = mListView.getChildAt(this.commentPosition - firstVisiblePosition);
					if (commentView != null) {
						// Reset only when the comment view is found; otherwise the previous offset
						// stays.
						commentOffset = 0;
						View rootView = commentView;
						// The loop climbs from the comment view to the blog row and adds each
						// parent's height minus the child's bottom. For example, a comment ending
						// at 200 in a list 300 high (100), then a list ending at 500 in a row 520
						// high (20), gives 120.
						do {
							int subItemBottom = rootView.getBottom();
							// 想要知道View在容器中的高度位置
							ViewParent parent = rootView.getParent();
							rootView = (View) parent;
							if (rootView == null) {
								// In a do-while, continue jumps to the condition, which ends the
								// loop because rootView is null.
								continue;
							}
							commentOffset += rootView.getHeight() - subItemBottom;
						} while (rootView != null && rootView != childView);
					}
				}
			}
		}
	}

	/**
	 * @描述方法 : 滑动到评论item
	 */
	public void scrollToComment() {
		// The context must be a MyBlogActivity. Example: with getScreenHeight() 1500, item 400,
		// keyboard 700 and edit box 120, the row top is set at 280.
		int keyHeight = ((MyBlogActivity) context).keyboardHeight;
		int editHeight = ((MyBlogActivity) context).getCommentLayoutHeight();
		int listViewoffset = ((MyBlogActivity) context).getScreenHeight() - itemHeight - keyHeight - editHeight;
		// For a reply the row top moves down by commentOffset, so the replied comment's bottom
		// rather than the row's bottom lands above the input box; in the example above, an offset
		// of 120 moves the top to 400.
		if (commentType == 1) {
			listViewoffset += commentOffset;
		}
		if (listView != null) {
			// setSelectionFromTop takes positions that include headers, so the header count is
			// added back.
			listView.setSelectionFromTop(circlePosition + listView.getHeaderViewsCount(), listViewoffset);
		}
	}

	/**
	 * 
	 * @描述方法 : 控制输入框和软键盘显示隐藏
	 * 
	 * @param visibility
	 */
	public void setPanelVisibility(int visibility) {
		// With no panel view nothing happens, not even a keyboard change.
		if (editTextBody != null) {
			editTextBody.setVisibility(visibility);
			// VISIBLE focuses the input and shows the keyboard, GONE hides the keyboard, and
			// INVISIBLE only changes the panel.
			if (visibility == View.VISIBLE) {
				editText.requestFocus();
				DisplayUtils.showOrHideKeyboard(editText.getContext(), editText, true);
			} else if (View.GONE == visibility) {
				DisplayUtils.showOrHideKeyboard(editText.getContext(), editText, false);
			}
		}
	}

	/**
	 * 
	 * @描述方法 : 获得输入框输入的数据
	 * 
	 * @return
	 */
	public String getInputText() {
		// Returns an empty string when there is no edit text.
		String text = "";
		if (editText != null) {
			text = editText.getText().toString();
		}
		return text;
	}

	/**
	 * 
	 * @描述方法 : 清空输入的数据
	 */
	public void clearInput() {
		if (editText != null) {
			editText.setText("");
		}
	}
}
