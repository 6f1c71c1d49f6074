/*
 * Stand-in for the user feedback service (not rebuilt): a conversation, which holds no replies.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public List<Reply> getReplyList() {
		return new ArrayList<Reply>();
	}
}
