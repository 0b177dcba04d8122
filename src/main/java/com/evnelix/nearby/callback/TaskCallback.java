package com.evnelix.nearby.callback;

import java.util.Map;

/**
 * 回调函数
 * 
 */
public interface TaskCallback {

	/**
	 * 回调接口
	 * 
	 * @param taskType
	 *            任务类型
	 * @param result
	 *            结果
	 */
	public void onResult(int taskType, Map<String, Object> result);

}
