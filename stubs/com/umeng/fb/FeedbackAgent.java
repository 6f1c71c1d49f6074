/*
 * Stand-in for the user feedback service (not rebuilt): its conversation holds no replies.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Conversation conversation = new Conversation();

	/**
	 * The context is ignored in this stub, while Umeng's agent keeps and uses it.
	 */
	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}
}
