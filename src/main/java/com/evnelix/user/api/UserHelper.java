/*
 * Declares an empty final helper class with no members.
 */
package com.evnelix.user.api;

public final class UserHelper {
}
