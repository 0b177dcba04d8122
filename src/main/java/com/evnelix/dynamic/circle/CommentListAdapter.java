/*
 * Binds comments to single text rows. Each row reads "commenter: content", or "commenter 回复
 * replied-user: content" when a reply nickname is present. Each nickname is a UserClickSpan that
 * covers the whole name. Views are reused through a ViewHolder, and each holder keeps its own
 * ClickableSpanMovement. A click on the text reaches the item listener only when that movement
 * method reports isIdle().
 */
package com.evnelix.dynamic.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.dynamic.circle.span.ClickableSpanMovement;
import com.evnelix.dynamic.circle.span.UserClickSpan;
import com.evnelix.dynamic.entity.CommentsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类名称: CommentListAdapter
 * @描述 : 评论列表adapter
 * 
 */
public final class CommentListAdapter extends BaseAdapter {

	public static interface OnCommentClickListener {
		public void onItemClick(int position);
	}

	private Context context;
	private OnCommentClickListener itemClickListener;
	/**
	 * Starts empty, so getCount() is 0 until setComments() is called.
	 */
	private List<CommentsInfo> comments = new ArrayList<CommentsInfo>();

	/**
	 * 
	 * @构造函数 : 构造函数
	 * 
	 * @param context
	 */
	public CommentListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @描述方法 : 设置回调
	 * 
	 * @param commentItemClickListener
	 */
	public void setItemClickListener(OnCommentClickListener commentItemClickListener) {
		this.itemClickListener = commentItemClickListener;

	}

	/**
	 * 
	 * @描述方法 : 设置数据源
	 * 
	 * @param datasource
	 */
	public void setComments(List<CommentsInfo> datasource) {
		// A null list is ignored. The given list is stored by reference, and no change
		// notification is sent here.
		if (datasource != null) {
			comments = datasource;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root leaves the row's layout params to the ListView.
			convertView = View.inflate(context, R.layout.circle_social_item_comment, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.commentTv);
			// One movement method per inflated row, reused every time that row is rebound.
			holder.movementMethod = new ClickableSpanMovement();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentsInfo bean = comments.get(position);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The last argument tells UserClickSpan which name it holds: 0 for the commenter and 1 for
		// the replied user.
		SpannableString commentpuberSpan = createClickableSpan(context, bean.getNickname(), bean.getUserid(), 0);
		builder.append(commentpuberSpan);
		// An empty or null reply nickname gives "A: text"; otherwise it gives "A 回复 B: text".
		if (!TextUtils.isEmpty(bean.getReplyto_nickname())) {
			builder.append(" 回复 ");
			SpannableString replyerSpan = createClickableSpan(context, bean.getReplyto_nickname(),
					bean.getReplyto_userid(), 1);
			builder.append(replyerSpan);
		}
		builder.append(": ");
		// The content is appended as plain text without a span.
		String contentBodyStr = bean.content;
		builder.append(contentBodyStr);
		holder.contentText.setText(builder);
		final ClickableSpanMovement circleMovementMethod = holder.movementMethod;
		holder.contentText.setMovementMethod(circleMovementMethod);
		// The click listener is set on every bind, so the captured position always matches the
		// row's current data.
		holder.contentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// Clicks are forwarded only while the row's movement method reports isIdle().
					if (circleMovementMethod.isIdle()) {
						itemClickListener.onItemClick(position);
					}
				}
			}
		});
		return convertView;

	}

	private static SpannableString createClickableSpan(Context context, String textStr, String uid, int position) {
		SpannableString subjectSpanText = new SpannableString(textStr);
		// The span covers the whole nickname, and EXCLUSIVE_EXCLUSIVE keeps text inserted at its
		// edges outside the span.
		subjectSpanText.setSpan(new UserClickSpan(context, position, uid), 0, subjectSpanText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return subjectSpanText;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	final class ViewHolder {
		TextView contentText;
		ClickableSpanMovement movementMethod;
	}

}
