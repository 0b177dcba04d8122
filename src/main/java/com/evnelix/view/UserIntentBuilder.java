/*
 * Packs a user id, a show-dialog flag and a nickname into a new Intent with no target class, ready
 * for a caller such as startPage to address and launch.
 */
package com.evnelix.view;

import android.content.Intent;

public final class UserIntentBuilder {

    public static Intent buildUserIntent(String userid, boolean showDialog, String userNickname)
    {
        Intent intentUser = new Intent();
        intentUser.putExtra("userid", userid);
        intentUser.putExtra("showDialog", showDialog);
        intentUser.putExtra("userNickname", userNickname);
        return intentUser;
    }
}
