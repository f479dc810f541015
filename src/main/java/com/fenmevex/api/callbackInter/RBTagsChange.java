package com.fenmevex.api.callbackInter;

import com.fenmevex.api.enums.RtdbTagChangeReason;

/**
 * 标签点变化的回调: implemented by the user's code and passed to subscribeTags. It is called on
 * the connection's notification thread.
 */
public interface RBTagsChange {

	void tagsChange(int[] ids, RtdbTagChangeReason what);
}
