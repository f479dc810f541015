package com.fenmevex.api.callbackInter;

import com.fenmevex.api.enums.RtdbTagChangeReason;

/**
 * 标签点变化的回调: like RBTagsChange, with the param given to subscribeTagsEx handed back.
 */
public interface RBTagsChangeEx {

	void tagsChange(Object param, int[] ids, RtdbTagChangeReason what);
}
