/*
 * Maps a ViewEventTag to a page in two steps: startPage writes the tag's name into an Intent extra
 * and launches Container_Activity, and createPage builds the view object for a tag inside a given
 * Container_Activity. Every tag resolves to the same activity class, so the tag stored in the
 * extra is the only thing that tells pages apart at launch. Each builder passes the activity as
 * both constructor arguments and hands the Intent to the view only when the activity is null. Any
 * exception during construction is printed and makes the result null, and so does a tag with no
 * case.
 */
package com.evnelix.view;

import android.content.Context;
import android.content.Intent;

import com.evnelix.view.activity.FindPasswordView;
import com.evnelix.view.activity.FindPasswordView2;
import com.evnelix.view.activity.RegisLoginView;
import com.evnelix.view.photo.UserPhotoView;

public final class ActivityRouter {
    /**
     * Returns a RegisLoginView, FindPasswordView2, FindPasswordView or UserPhotoView for the four
     * handled tags, so callers must cast the Object and check it for null.
     */
    public static Object createPage(ViewEventTag viewTab, Container_Activity activity,
            Intent PassParmes) {
        Object object = null;
        try {
            switch (viewTab) {
                case RegisLoginActivity: {
                    object = newRegisLogin(activity, PassParmes);
                    break;
                }
                case FindPasswodActivity: {
                    object = newFindPassword(activity, PassParmes);
                    break;
                }
                case FindPasLoginActivity: {
                    object = newFindPasLogin(activity, PassParmes);
                    break;
                }
                case View_UserPhoto: {
                    object = newUserPhoto(activity, PassParmes);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * The switch has only a default case, so every tag, whether handled or not, yields
     * Container_Activity.class.
     */
    private static Class<?> getActivityClass(ViewEventTag viewTab) {
        Class<?> c = null;
        try {
            switch (viewTab) {
                default:
                    c = Container_Activity.class;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            c = null;
        }
        return c;
    }

    /**
     * Nothing is started when cx is null. The tag name goes in under the key "EventChildTag",
     * which overwrites any earlier value in a reused Intent.
     */
    public static void startPage(ViewEventTag viewTab, Context cx, Intent it) {
        if (cx != null) {
            // A null Intent is replaced, so callers with no extras to pass can give null.
            if (it == null) {
                it = new Intent();
            }
            it.putExtra("EventChildTag", viewTab.toString());

            it.setClass(cx, getActivityClass(viewTab));
            cx.startActivity(it);
        }
    }

    private static RegisLoginView newRegisLogin(Container_Activity activity, Intent passParmes) {
        RegisLoginView view = null;
        try {
            view = new RegisLoginView(activity, activity);
            // The launch Intent reaches the view only when the activity is null; with a real
            // activity it is dropped here.
            if (activity == null) {
                view.setLaunchIntent(passParmes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    private static FindPasswordView2 newFindPassword(Container_Activity activity,
            Intent passParmes) {
        FindPasswordView2 view = null;
        try {
            view = new FindPasswordView2(activity, activity);
            if (activity == null) {
                view.setLaunchIntent(passParmes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    private static FindPasswordView newFindPasLogin(Container_Activity activity, Intent passParmes) {
        FindPasswordView view = null;
        try {
            view = new FindPasswordView(activity, activity);
            if (activity == null) {
                view.setLaunchIntent(passParmes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

    private static UserPhotoView newUserPhoto(Container_Activity activity, Intent passParmes) {
        UserPhotoView view = null;
        try {
            view = new UserPhotoView(activity, activity);
            if (activity == null) {
                view.setLaunchIntent(passParmes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }

}
