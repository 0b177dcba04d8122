/*
 * Listener extending MyViewFlows.ViewFlowCallback with flow-change and page-selection callbacks.
 */
package com.evnelix.chat.view.viewflow;

public interface ViewFlowListener extends MyViewFlows.ViewFlowCallback {

	void onFlowChanged(MyViewFlows flow);

	void onPageSelected(int i);

}
