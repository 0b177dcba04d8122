/*
 * Builds a centred alert-style dialog from one inflated layout with a title, an icon slot, a
 * swappable content area and up to three buttons (ok, cancel, retry), and turns button taps, and
 * optionally cancels, into one pick callback. The constructor inflates the layout and caches its
 * views. onCreate installs that root as the real content, while the overridden setContentView and
 * the message setters only fill the inner switch area. configureButtons chooses which buttons
 * show, sizes them and stores the pick listener. The shared click listener reports the pick and
 * then closes the dialog. Every cancel() first runs reset(), which clears title and icon and,
 * unless pick-on-cancel is on, the listener, so each show needs fresh setup.
 */
package com.evnelix.common.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnelix.R;
import com.evnelix.common.util.ResourceUtils;

@SuppressLint("NewApi")
public final class CustomizeDialog2 extends BaseDialog {
    /**
     * Receives which button was picked, or a cancel when pick-on-cancel is enabled, together with
     * the dialog so the handler can close or reconfigure it.
     */
    public interface OnPickListener {
        void onPick(CustomzieHelp.DialogPick pick, CustomizeDialog2 dialog);
    }
    /**
     * Set by configureButtons and cleared by reset() unless pickOnCancel is set, so after a cancel
     * the buttons report nothing until configureButtons runs again.
     */
    private CustomizeDialog2.OnPickListener pickListener;

    private RelativeLayout rootLayout;
    private ImageView iconView;
    private LinearLayout buttonLayout;
    private LinearLayout switchLayout;
    private TextView titleView;
    private LinearLayout okButtonLayout;
    private TextView okButton;
    private LinearLayout retryButtonLayout;
    private TextView retryButton;
    private LinearLayout cancelButtonLayout;
    private TextView cancelButton;
    private ImageView buttonDivider;

    /**
     * When true, show() hides the whole button row if none of the three button containers is
     * visible.
     */
    private boolean autoHideButtons;
    /**
     * When false, only the cancel button closes the dialog on tap; ok and retry leave it open for
     * the pick handler to act on.
     */
    private boolean dismissOnClick;
    private TextView messageView;

    /**
     * When set, a cancel that did not come from a button goes to pickListener as a cancel pick
     * instead of to the caller's cancel listener, and reset() keeps the pick listener.
     */
    private boolean pickOnCancel;
    /**
     * The caller's listener is never registered with the base dialog; internalCancelListener wraps
     * it and decides when to forward.
     */
    private OnCancelListener userCancelListener;
    private OnCancelListener internalCancelListener;

    /**
     * We only use this flag for handling the transition from on-cancel to on-button-clicked
     * action. Some button clicking will trigger cancel event automatically, we can't
     * take those canceling as user canceling.
     */
    boolean buttonPicked;

    /**
     * Kept for building the message view and reading colors after construction.
     */
    protected Context context3;
    /**
     * Same view as bodyLayout; both are looked up by the same id.
     */
    public LinearLayout contentContainer;
    boolean iconEnabled;
    private RelativeLayout topLayout;
    private LinearLayout bodyLayout;
    private ImageView bottomImage;
    private TextView hintView;

    /**
     * Constructor
     */
    public CustomizeDialog2(Context context) {
        super(context);

        rootLayout = null;
        iconView = null;
        buttonLayout = null;
        switchLayout = null;
        okButton = null;
        retryButton = null;
        cancelButton = null;
        okButtonLayout = null;
        retryButtonLayout = null;
        cancelButtonLayout = null;
        pickListener = null;
        titleView = null;
        iconView = null;
        autoHideButtons = true;
        dismissOnClick = true;
        messageView = null;

        pickOnCancel = false;
        userCancelListener = null;
        internalCancelListener = null;
        buttonDivider = null;
        iconEnabled = true;
        context3 = context;
        // Fetched now because the window attributes at the end of the constructor are set before
        // onCreate runs.
        window = getWindow();

        // rootLayout was set to null just above, so this runs whenever a context is given; with a
        // null context no views exist, and methods that check rootLayout or switchLayout do
        // nothing.
        if ((rootLayout == null) && (context3 != null)) {
            rootLayout = (RelativeLayout) LayoutInflater.from(context3).inflate(R.layout.control_customize_dialogs2, null);

            topLayout = (RelativeLayout) rootLayout.findViewById(R.id.control_customize_dialog_view_top);
            bodyLayout = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_layout);
            bottomImage = (ImageView) rootLayout.findViewById(R.id.control_customize_dialog_view_buttom_image);


            contentContainer = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_layout);

            okButton = (TextView) rootLayout.findViewById(R.id.control_customize_dialog_button_ok);
            retryButton = (TextView) rootLayout.findViewById(R.id.control_customize_dialog_button_reply);
            cancelButton = (TextView) rootLayout.findViewById(R.id.control_customize_dialog_button_cancel);

            okButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_button_ok_layout);
            retryButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_button_reply_layout);
            cancelButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_button_cancel_layout);

            buttonLayout = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_view_button);
            switchLayout = (LinearLayout) rootLayout.findViewById(R.id.control_customize_dialog_view_switch);
            titleView = (TextView) rootLayout.findViewById(R.id.control_customize_dialog_title);
            iconView = (ImageView) rootLayout.findViewById(R.id.control_customize_dialog_imgage);

            buttonDivider = (ImageView) rootLayout.findViewById(R.id.control_customize_dialog_view_button_line);
            // Default title and logo icon; updateTitleLayout then hides the icon, and reset()
            // clears both after a cancel.
            this.setTitle(R.string.diao_title_string);
            setIcon(CustomzieHelp.DialogsIco.Logo);
            updateTitleLayout();
        }

        // Fully opaque and centred on screen; the attributes are handed to applyLayoutParams.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.alpha = 1.0f;
        attrs.gravity = Gravity.CENTER;
        applyLayoutParams(attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the superclass because this class's own setContentView only fills the inner
        // switch area; the root gets the width from getDialogWidth and wraps its height.
        super
                .setContentView(rootLayout, new ViewGroup.LayoutParams(
                        getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void cancel() {
        // A plain cancel() resets title, icon, cancelable state and possibly the listener before
        // closing.
        cancelWithReset(true);
    }

    /**
     * IsRset false skips reset(), but the close still goes through super.cancel(), so cancel
     * listeners still fire.
     */
    public void cancelWithReset(boolean IsRset) {
        if (IsRset) {
            this.reset();
        }
        super.cancel();
    }

    /**
     * Dialog reset between multiple show().
     */
    public void reset() {
        // reset() runs before super.cancel() in cancel(), so clearing the listener here with
        // pick-on-cancel on would leave the cancel pick with no receiver.
        if (!pickOnCancel) {
            this.pickListener = null;
        }

        this.setCancelable(true);
        this.setTitle((CharSequence) null);
        setIcon(CustomzieHelp.DialogsIco.None);
    }

    @Override
    public void show() {
        // Re-applied on each show, since reset() and setIcon may have changed icon visibility
        // since the previous show.
        this.updateTitleLayout();

        // Example: after configureButtons(ok) only okButtonLayout is VISIBLE, so the row shows;
        // after configureButtons(None) all three are GONE and the row becomes INVISIBLE, still
        // taking its space.
        if (autoHideButtons) {
            if (okButtonLayout == null || retryButtonLayout == null || cancelButtonLayout == null || buttonLayout == null) {
                buttonLayout.setVisibility(View.INVISIBLE);
            } else if (okButtonLayout.getVisibility() == View.VISIBLE || retryButtonLayout.getVisibility() == View.VISIBLE || cancelButtonLayout.getVisibility() == View.VISIBLE) {
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                buttonLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Any exception from showing is printed and swallowed, so the caller sees no error.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error, Warning, General and Logo all use the same drawable; None and any other value clear
     * the image and remove the view from layout.
     */
    private void setIcon(CustomzieHelp.DialogsIco dialogsIco) {
        if (iconView != null) {
            switch (dialogsIco) {
                case Error:
                case Warning:
                case General:
                case Logo:
                    if (iconView != null) {
                        iconView.setImageResource(R.drawable.icon);

                        iconView.setVisibility(View.VISIBLE);
                    }

                    break;

                case None:
                default:
                    iconView.setImageBitmap(null);
                    iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Replaces whatever is in the switch area, including a message view; a null view just
        // empties it, and the dialog's root stays in place.
        if (switchLayout != null) {
            if (switchLayout.getChildCount() > 0) {
                switchLayout.removeAllViews();
            }

            if (view != null) {
                if (params == null) {
                    switchLayout.addView(view);
                } else {
                    switchLayout.addView(view, params);
                }
            }
        }
    }

    @Override
    public void setContentView(View view) {
        // Without explicit params, the content gets the dialog width and wraps its height.
        setContentView(view, new ViewGroup.LayoutParams(
                getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Both message setters reuse or rebuild the message view, then override its default color with
     * fixed gray text at 15sp; they differ only in gravity.
     */
    public void setMessageLeft(String Message) {
        if (ensureMessageView()) {
            messageView.setText(Message);
            messageView.setGravity(Gravity.FILL_HORIZONTAL);
            messageView.setTextColor(Color.parseColor("#888888"));
            messageView.setTextSize(15);
        }
    }

    public void setMessageCenter(String Message) {
        if (ensureMessageView()) {
            messageView.setText(Message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextColor(Color.parseColor("#888888"));
            messageView.setTextSize(15);
        }
    }

    private void updateTitleLayout() {
        // dismissable is forced to false on each call, so the else branch runs: the title loses
        // its anchor to the icon and the icon is hidden.
        dismissable = false;

        if (dismissable) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.control_customize_dialog_imgage);
            iconView.setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when the layout was never inflated; otherwise it makes sure a plain
     * TextView is the switch area's child and returns true.
     */
    private boolean ensureMessageView() {
        boolean result;
        if (switchLayout == null) {
            result = false;
        } else {
            // A subclass of TextView placed here is not reused; only an exact TextView still in
            // switchLayout counts, and anything else is replaced.
            if ((this.messageView == null)
                    || (this.messageView.getClass() != TextView.class)
                    || (this.messageView.getParent() != switchLayout)) {
                // Custom content set through setContentView is dropped to make room for the
                // message.
                if (switchLayout.getChildCount() > 0) {
                    switchLayout.removeAllViews();
                }

                messageView = new TextView(context3);
                messageView.setScrollBarStyle(0x02000000);
                // A scrolling movement method lets long text be scrolled by touch inside the
                // switch area.
                messageView
                        .setMovementMethod(ScrollingMovementMethod.getInstance());
                messageView.setTextSize(15);

                // Extra line spacing grows with screen width, always with a 1.2 multiplier: a 1080
                // px screen gets 3.5 extra, 720 px gets 1.5, 320 px gets 1.2.
                if (getScreenWidth() >= 800) {
                    messageView.setLineSpacing(3.5f, 1.2f);
                } else if (getScreenWidth() >= 480) {
                    messageView.setLineSpacing(1.5f, 1.2f);
                } else {
                    messageView.setLineSpacing(1.2f, 1.2f);
                }

                switchLayout.addView(messageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Runs on each call, even when the view is reused, so the default color comes back
            // each time before the message setters override it.
            messageView.setTextColor(context3.getResources().getColor(R.color.dial_message_default_color));
            messageView.setVisibility(View.VISIBLE);
            result = true;
        }

        return result;
    }

    //************ API from Dialog
    @Override
    public void setTitle(CharSequence title) {
        // Without an inflated root, titles are ignored; a null title clears the text.
        if (rootLayout != null) {
            if (title != null) {
                titleView.setText(title.toString());
            } else {
                titleView.setText("");
            }
        }
    }

    @Override
    public void setTitle(int resId) {
        if (rootLayout != null) {
            // The text is resolved through ResourceUtils.getString2 rather than through the
            // dialog's context.
            titleView.setText(ResourceUtils.getString2(resId));
        }
    }

    // pickOnCancel
    public void enablePickOnCancel() {
        // Once enabled, the internal cancel listener is installed unless setOnCancelListener
        // already did so.
        this.pickOnCancel = true;
        if (this.pickOnCancel && this.internalCancelListener == null) {
            this.installCancelListener();
        }
    }

    private void installCancelListener() {
        if (this.internalCancelListener == null) {
            this.internalCancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Reports a cancel as a pick only if no button was picked first; otherwise it
                    // goes to the caller's own cancel listener, unless it is the close that follows
                    // a button pick.
                    if (pickOnCancel && pickListener != null && !buttonPicked) {
                        pickListener.onPick(CustomzieHelp.DialogPick.cancel, CustomizeDialog2.this);
                    } else {
                        if (userCancelListener != null && !buttonPicked) {
                            userCancelListener.onCancel(dialog);
                        }
                    }
                }
            };
            // Only this wrapper is registered with the base dialog; later setOnCancelListener
            // calls just swap userCancelListener.
            super.setOnCancelListener(this.internalCancelListener);
        }
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // The wrapper forwards to this listener, so it is skipped after a button pick and whenever
        // a pick-on-cancel listener takes the cancel.
        this.userCancelListener = listener;
        this.installCancelListener();
    }

    /**
     * A null text leaves that label unchanged; the button views must exist, so this needs an
     * inflated layout.
     */
    public void setButtonTexts(String OkButtonText, String CancelText, String RetryText) {
        if (OkButtonText != null) {
            this.okButton.setText(OkButtonText);
        }

        if (CancelText != null) {
            this.cancelButton.setText(CancelText);
        }

        if (RetryText != null) {
            this.retryButton.setText(RetryText);
        }
    }

    public void setButtons(CustomzieHelp.DialogType button_type) {
        // No listener is passed, so the buttons show and may close the dialog, but taps report no
        // pick.
        this.configureButtons(button_type, null);
    }

    /**
     * Shared by all three buttons and the ok container; the clicked view's id decides the pick.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {    //button Listener
        @Override
        public void onClick(View v) {
            if (pickListener != null) {
                switch (v.getId()) {    //处理按钮监听
                    case R.id.control_customize_dialog_button_cancel:
                        buttonPicked = true;  //buttonPicked 点击了按钮
                        pickListener.onPick(CustomzieHelp.DialogPick.cancel, CustomizeDialog2.this);  //处理监听
                        break;
                    case R.id.control_customize_dialog_button_ok_layout:
                    case R.id.control_customize_dialog_button_ok:
                        buttonPicked = true;
                        pickListener.onPick(CustomzieHelp.DialogPick.ok, CustomizeDialog2.this);
                        break;
                    case R.id.control_customize_dialog_button_reply:
                        buttonPicked = true;
                        pickListener.onPick(CustomzieHelp.DialogPick.retry, CustomizeDialog2.this);
                        break;
                }
            }

            // Cancel always closes; ok and retry close only when dismissOnClick is on. The close
            // goes through cancel, so the internal cancel listener runs, and buttonPicked keeps it
            // from reporting a second pick. reset() is called separately because
            // cancelWithReset(false) skips it.
            if (dismissOnClick || v.getId() == R.id.control_customize_dialog_button_cancel) {
                cancelWithReset(false);
                reset();
            }
        }
    };


    /**
     * 设置按钮等设置
     * @param button_type
     * @param button_Listener
     */
    public void configureButtons(CustomzieHelp.DialogType button_type,
                                 CustomizeDialog2.OnPickListener button_Listener) {
        // Does nothing until the layout is inflated. Each call clears buttonPicked, stores the
        // listener and hides all three containers before showing the ones the type asks for.
        if (rootLayout != null) {
            this.buttonPicked = false;
            this.pickListener = button_Listener;
            okButtonLayout.setVisibility(View.GONE);
            cancelButtonLayout.setVisibility(View.GONE);
            retryButtonLayout.setVisibility(View.GONE);

            // Counts the shown buttons to choose the sizing. ok adds 1, cancel adds 1, and retry
            // adds 1 only for ok_cancel_retry. Example: ok_cancel gives 2 and cancel alone gives
            // 1, while None skips everything and leaves all buttons hidden.
            int WidthCount = 0;
            if (button_type != CustomzieHelp.DialogType.None) {
                switch (button_type) {
                    case ok_cancel_retry:
                    case ok_cancel:
                    case ok:
                        okButtonLayout.setVisibility(View.VISIBLE);
                        // Both the ok container and its text get the listener, so a tap on either
                        // counts as ok.
                        okButtonLayout.setOnClickListener(buttonClickListener);
                        okButton.setOnClickListener(buttonClickListener);
                        WidthCount++;
                        break;
                    case cancel:
                        break;
                }

                switch (button_type) {
                    case ok_cancel_retry:
                    case ok_cancel:
                    case cancel:
                        cancelButtonLayout.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(buttonClickListener);
                        WidthCount++;

                        break;
                    case ok:
                        break;
                }

                if (button_type == CustomzieHelp.DialogType.ok_cancel_retry) {
                    retryButtonLayout.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(buttonClickListener);
                    WidthCount++;
                }

                if (WidthCount > 0) {
                    LinearLayout.LayoutParams layoutParams = null;
                    switch (WidthCount) {
                        // One button: the params come from the last of ok, retry and cancel whose
                        // own TextView visibility is VISIBLE, and it gets a fixed 186 dp width
                        // with no weight.
                        case 1:
                            if (okButton.getVisibility() == View.VISIBLE) {
                                layoutParams = (LinearLayout.LayoutParams) okButton
                                        .getLayoutParams();
                            }
                            if (retryButton.getVisibility() == View.VISIBLE) {
                                layoutParams = (LinearLayout.LayoutParams) retryButton
                                        .getLayoutParams();
                            }
                            if (cancelButton.getVisibility() == View.VISIBLE) {
                                layoutParams = (LinearLayout.LayoutParams) cancelButton
                                        .getLayoutParams();
                            }
                            if (layoutParams != null) {
                                resetButtonParams(layoutParams);
                                layoutParams.weight = 0;
                                layoutParams.width = dpToPx(186);
                            }
                            break;
                        // Two buttons: each visible TextView gets weight 0 and zero margins, and
                        // retry gets a 5 dp right margin only when ok was not visible.
                        case 2:
                            boolean Is1 = false;
                            if (okButton.getVisibility() == View.VISIBLE) {
                                layoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
                                resetButtonParams(layoutParams);
                                layoutParams.weight = 0;
                                Is1 = true;
                            }
                            if (retryButton.getVisibility() == View.VISIBLE) {
                                layoutParams = (LinearLayout.LayoutParams) retryButton
                                        .getLayoutParams();
                                resetButtonParams(layoutParams);
                                layoutParams.weight = 0;
                                if (Is1) {
                                    layoutParams.leftMargin = 0;
                                    layoutParams.rightMargin = 0;
                                } else {
                                    layoutParams.rightMargin = dpToPx(5);
                                    Is1 = true;
                                }
                            }

                            if (cancelButton.getVisibility() == View.VISIBLE) {
                                layoutParams = (LinearLayout.LayoutParams) cancelButton
                                        .getLayoutParams();
                                resetButtonParams(layoutParams);
                                layoutParams.weight = 0;
                                if (Is1) {
                                    layoutParams.leftMargin = 0;
                                    layoutParams.rightMargin = 0;
                                }

                            }
                            break;
                        // Three buttons: all get weight 1 and no margins from resetButtonParams,
                        // plus MATCH_PARENT width.
                        case 3:
                            layoutParams = (LinearLayout.LayoutParams) okButton
                                    .getLayoutParams();
                            resetButtonParams(layoutParams);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;


                            layoutParams = (LinearLayout.LayoutParams) cancelButton
                                    .getLayoutParams();
                            resetButtonParams(layoutParams);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                            layoutParams = (LinearLayout.LayoutParams) retryButton
                                    .getLayoutParams();
                            resetButtonParams(layoutParams);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                            break;
                        default:
                            break;
                    }
                }

            }
        }
    }

    /**
     * Base state for every sizing case, which callers then adjust: no side margins and weight 1.
     */
    private static void resetButtonParams(LinearLayout.LayoutParams lp) {
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.weight = 1;
    }

    /**
     * Example: on a 1080 px screen where dpToPx(60) is 180, the dialog is 900 px wide.
     */
    private int getDialogWidth() {
        return getScreenWidth() - dpToPx(60);
    }
}
