/*
 * Declares an empty final helper class with no members.
 */
package com.evnelix.chat.view.viewflow;

public final class ViewFlowHelper {
}
