package com.evnelix.common.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只关心部分回调时使用的 TextWatcher，三个方法默认什么都不做
 */
public abstract class SimpleTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
