/*
 * Stand-in for the user feedback service (not rebuilt): a conversation, which holds no replies.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final List<Reply> replies = new ArrayList<Reply>();

	public List<Reply> getReplyList() {
		return replies;
	}
}
