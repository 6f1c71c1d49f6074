/*
 * Stand-in for the user feedback service (not rebuilt): a reply in a conversation.
 */
package com.umeng.fb.model;

/**
 * Carries no fields in this stub, unlike Umeng's Reply, which holds the reply's content and type.
 */
public class Reply {
}
