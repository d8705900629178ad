package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.DimensionUtils;
import com.bellalio.videoeditor.videomaker.videoshow.tool.WidthFitDialog;

import java.util.Arrays;

/**
 * The app's dialogs. Each is built in code: a title, a message, optional content and a row of
 * buttons; the OK button has the id bt_dialog_ok and the cancel button bt_dialog_cancel, an input
 * field the id dialog_edit. A button calls its listener and then closes the dialog.
 */
public class DialogUtils {

    /** Set when the watermark dialog shows an ad. */
    public static boolean adShown = false;

    /** Builds the dialog's frame; content, when given, goes between the message and the buttons. */
    private static Dialog build(Context context, String title, String message, View content,
                                String okText, final View.OnClickListener ok,
                                String cancelText, final View.OnClickListener cancel,
                                boolean cancelable, final boolean autoDismiss) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DimensionUtils.dpToPx(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);
        }
        if (message != null && message.length() > 0) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(messageView);
        }
        if (content != null) {
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (cancelText != null) {
            buttons.addView(button(context, dialog, R.id.bt_dialog_cancel, cancelText, cancel, autoDismiss),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (okText != null) {
            buttons.addView(button(context, dialog, R.id.bt_dialog_ok, okText, ok, autoDismiss),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private static Button button(Context context, final Dialog dialog, int id, String text,
                                 final View.OnClickListener listener, final boolean autoDismiss) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (autoDismiss) {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }

    private static String ok(Context context) {
        return context.getString(android.R.string.ok);
    }

    private static String cancel(Context context) {
        return context.getString(android.R.string.cancel);
    }

    private static Dialog show(Dialog dialog) {
        dialog.show();
        return dialog;
    }

    private static EditText editText(Context context, String text) {
        EditText edit = new EditText(context);
        edit.setId(R.id.dialog_edit);
        edit.setSingleLine(true);
        if (text != null) {
            edit.setText(text);
            edit.setSelection(text.length());
        }
        return edit;
    }

    // ─── Messages ───

    /** A message with an OK button. */
    public static Dialog showMessageDialog(Context context, String title, String message, boolean cancelable,
                                           View.OnClickListener ok) {
        return show(build(context, title, message, null, ok(context), ok, null, null, cancelable, true));
    }

    /** A message with an OK button that only closes it. */
    public static Dialog showMessageDialog(Context context, String message, boolean cancelable) {
        return showMessageDialog(context, null, message, cancelable, null);
    }

    /** A message with buttons of the given texts (none for null); the key listener hears the keys. */
    public static Dialog showMessageDialog(Context context, String title, String message, String okText,
                                           String cancelText, View.OnClickListener ok, View.OnClickListener cancel,
                                           DialogInterface.OnKeyListener keyListener, boolean cancelable) {
        Dialog dialog = build(context, title, message, null, okText, ok,
                cancelText == null || cancelText.length() == 0 ? null : cancelText, cancel, cancelable, true);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return show(dialog);
    }

    /** A message with OK and cancel. */
    public static Dialog showDialog(Context context, String title, String message, boolean cancelable,
                                    boolean cancelOnTouchOutside, View.OnClickListener ok, View.OnClickListener cancel) {
        Dialog dialog = build(context, title, message, null, ok(context), ok, cancel(context), cancel, cancelable, true);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return show(dialog);
    }

    /** Like showDialog, with a key listener; when autoDismiss is false the buttons leave the dialog open. */
    public static Dialog showTipDialogWithKeyListener(Context context, String title, String message, boolean cancelable,
                                                      boolean cancelOnTouchOutside, View.OnClickListener ok,
                                                      View.OnClickListener cancel, DialogInterface.OnKeyListener keyListener,
                                                      boolean autoDismiss) {
        Dialog dialog = build(context, title, message, null, ok(context), ok, cancel(context), cancel, cancelable, autoDismiss);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return show(dialog);
    }

    /** A question with OK and cancel; the cancel button only closes it. */
    public static Dialog showTipDialog(Context context, String message, boolean cancelable, View.OnClickListener ok) {
        return show(build(context, null, message, null, ok(context), ok, cancel(context), null, cancelable, true));
    }

    public static Dialog showTwoButtonDialog(Context context, String message, View.OnClickListener ok,
                                             View.OnClickListener cancel) {
        return show(build(context, null, message, null, ok(context), ok, cancel(context), cancel, true, true));
    }

    public static Dialog showTwoButtonDialog(Context context, String title, String message, boolean cancelable,
                                             View.OnClickListener ok, View.OnClickListener cancel) {
        return show(build(context, title, message, null, ok(context), ok, cancel(context), cancel, cancelable, true));
    }

    /** A message without buttons; the key listener decides what the keys do. */
    public static Dialog showKeyTipDialog(Context context, String message, DialogInterface.OnKeyListener keyListener) {
        Dialog dialog = build(context, null, message, null, null, null, null, null, true, true);
        dialog.setOnKeyListener(keyListener);
        return show(dialog);
    }

    public static Dialog showOkDialog(Context context, String message, View.OnClickListener ok) {
        return show(build(context, null, message, null, ok(context), ok, null, null, true, true));
    }

    // ─── Input ───

    /** A titled input field (dialog_edit) holding the text, with OK and cancel. */
    public static Dialog showEditDialog(Context context, String title, String text, View.OnClickListener ok,
                                        View.OnClickListener cancel) {
        return show(build(context, title, null, editText(context, text), ok(context), ok, cancel(context), cancel, true, false));
    }

    /** An empty input field (dialog_edit) with OK and cancel. */
    public static Dialog showEditTextDialog(Context context, View.OnClickListener ok, View.OnClickListener cancel) {
        return showEditDialog(context, null, null, ok, cancel);
    }

    /** Shows a number field (dialog_edit) between a minus (iv_minus) and a plus (iv_plus) button. */
    public static Dialog createDurationDialog(Context context, View.OnClickListener ok, View.OnClickListener cancel) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView minus = new ImageView(context);
        minus.setId(R.id.iv_minus);
        minus.setImageResource(android.R.drawable.arrow_down_float);
        ImageView plus = new ImageView(context);
        plus.setId(R.id.iv_plus);
        plus.setImageResource(android.R.drawable.arrow_up_float);
        EditText edit = editText(context, null);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        row.addView(minus);
        row.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(plus);
        return show(build(context, null, null, row, ok(context), ok, cancel(context), cancel, true, false));
    }

    /**
     * Start and end of a range, in seconds, each at most maxLength characters long. OK tags its
     * button with int[]{start, end} in ms, both kept within 0..duration and start before end,
     * and then calls ok.
     */
    public static Dialog showDurationInputDialog(Context context, final View.OnClickListener ok, View.OnClickListener cancel,
                                                 final int duration, int position, int start, int end, int maxLength) {
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.HORIZONTAL);
        final EditText startEdit = secondsField(context, start, maxLength);
        final EditText endEdit = secondsField(context, end, maxLength);
        fields.addView(startEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        fields.addView(endEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final int oldStart = start;
        final int oldEnd = end;
        View.OnClickListener onOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newStart = Math.max(0, Math.min(duration, millis(startEdit, oldStart)));
                int newEnd = Math.max(0, Math.min(duration, millis(endEdit, oldEnd)));
                if (newStart >= newEnd) {
                    newStart = oldStart;
                    newEnd = oldEnd;
                }
                v.setTag(new int[]{newStart, newEnd});
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        };
        return show(build(context, null, null, fields, ok(context), onOk, cancel(context), cancel, true, true));
    }

    private static EditText secondsField(Context context, int ms, int maxLength) {
        EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setText(ms % 1000 == 0 ? String.valueOf(ms / 1000) : String.valueOf(ms / 1000d));
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return edit;
    }

    private static int millis(EditText edit, int fallback) {
        try {
            return (int) Math.round(Double.parseDouble(edit.getText().toString()) * 1000);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ─── Choices ───

    /** One choice out of the options; the listener hears the choice (the button ids are R.id.rb_0, rb_1, ... in order). */
    public static Dialog showSingleChoiceDialog(Context context, String title, String[] options, int checked,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        int[] ids = {R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3};
        RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < options.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(ids[i]);
            button.setText(options[i]);
            group.addView(button);
        }
        if (checked >= 0 && checked < options.length) {
            group.check(ids[checked]);
        }
        final Dialog dialog = build(context, title, null, group, null, null, null, null, true, true);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (listener != null) {
                    listener.onCheckedChanged(radioGroup, id);
                }
                dialog.dismiss();
            }
        });
        return show(dialog);
    }

    /**
     * Shows one button per export mode ("fast", "hd", "1080_pro"; an empty mode has none); each button has the id
     * the listener tells the modes by (ll_fast_mode, ll_HD_mode, ll_1080HD_mode_pro), is tagged with its index and
     * calls the listener, which closes the dialog.
     */
    public static Dialog showExportModeDialog(Context context, String[] modes, View.OnClickListener listener) {
        return show(showExportModeDialog(context, modes, listener, null));
    }

    /** As above, with an ad view under the buttons when one is given; the caller shows it. */
    public static Dialog showExportModeDialog(Context context, String[] modes, View.OnClickListener listener, View adView) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        Dialog dialog = build(context, context.getString(R.string.set_export_mode), null, column, null, null, null, null, true, true);
        int[] ids = {R.id.ll_fast_mode, R.id.ll_HD_mode, R.id.ll_1080HD_mode_pro};
        for (int i = 0; i < modes.length; i++) {
            int mode = Arrays.asList("fast", "hd", "1080_pro").indexOf(modes[i]);
            if (mode < 0) {
                continue;
            }
            Button button = button(context, dialog, ids[mode], modes[i], listener, false);
            button.setTag(i);
            column.addView(button);
        }
        if (adView != null) {
            column.addView(adView);
        }
        return dialog;
    }

    /** A list in a dialog as wide as the screen. */
    public static WidthFitDialog showListDialog(Context context, String title, BaseAdapter adapter,
                                                DialogInterface.OnDismissListener dismissListener) {
        WidthFitDialog dialog = new WidthFitDialog(context, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        root.addView(list);
        dialog.setContentView(root);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    // ─── App dialogs ───

    /** Tells that the material is pro; the OK button opens the pro purchase. */
    public static Dialog showProTipDialog(final Context context, int tipType, final int materialType) {
        View.OnClickListener buy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.openProPurchase(context, "utm_source%3Dmaterial" + materialType);
            }
        };
        return show(build(context, context.getString(R.string.app_pro_version),
                context.getString(R.string.buy_pro_tip_content_new), null, ok(context), buy, cancel(context), null, true, true));
    }

    /** The new version's notes, with update, later and (when given) close actions. */
    public static Dialog showUpdateDialog(Context context, String title, String message, boolean cancelable,
                                          View.OnClickListener ok, View.OnClickListener later,
                                          final View.OnClickListener close, boolean cancelOnTouchOutside) {
        Dialog dialog = build(context, title, message, null, ok(context), ok, cancel(context), later, cancelable, true);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (close != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    close.onClick(null);
                }
            });
        }
        return show(dialog);
    }

    /**
     * The login-rewards dialog. Each text is shown when it is not null, "" as the part's usual
     * login_rewards_* text: the expiry choice as the radio group rg_login_rewards_expired
     * (rb_login_rewards_expired_yes first), the push option as the check box cb_login_rewards_close_push.
     */
    public static Dialog showLoginRewardsDialog(Context context, Drawable icon, String title, String message,
                                                String expiredText, String pushText, String purchaseTip,
                                                String rewardsText, String checkText,
                                                final View.OnClickListener close, View.OnClickListener ok) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (icon != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(icon);
            content.addView(image);
        }
        addText(context, content, usual(context, rewardsText, R.string.login_rewards_rewards_tip));
        addText(context, content, usual(context, purchaseTip, R.string.login_rewards_purchase_pro_tip));
        RadioGroup expired = new RadioGroup(context);
        expired.setId(R.id.rg_login_rewards_expired);
        RadioButton yes = new RadioButton(context);
        yes.setId(R.id.rb_login_rewards_expired_yes);
        yes.setText(usual(context, expiredText, R.string.login_rewards_expired_option));
        RadioButton no = new RadioButton(context);
        no.setId(View.generateViewId());
        no.setText(android.R.string.no);
        expired.addView(yes);
        expired.addView(no);
        expired.check(R.id.rb_login_rewards_expired_yes);
        expired.setVisibility(expiredText != null ? View.VISIBLE : View.GONE);
        content.addView(expired);
        CheckBox push = new CheckBox(context);
        push.setId(R.id.cb_login_rewards_close_push);
        push.setText(usual(context, pushText, R.string.login_rewards_close_push));
        push.setVisibility(pushText != null ? View.VISIBLE : View.GONE);
        content.addView(push);
        addText(context, content, usual(context, checkText, R.string.login_rewards_check_tip));
        Dialog dialog = build(context, usual(context, title, R.string.login_rewards_title), message, content, ok(context), ok, null, null, false, true);
        // The callers' listener tells the OK button by this id.
        dialog.findViewById(R.id.bt_dialog_ok).setId(R.id.bt_login_rewards_ok);
        if (close != null) {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    close.onClick(null);
                }
            });
        }
        return show(dialog);
    }

    /** The text, or for "" the usual text of that part. */
    private static String usual(Context context, String text, int usualText) {
        return "".equals(text) ? context.getString(usualText) : text;
    }

    private static void addText(Context context, LinearLayout parent, String text) {
        if (text != null && text.length() > 0) {
            TextView view = new TextView(context);
            view.setText(text);
            parent.addView(view);
        }
    }

    /** A picture with a title and a message; built, not shown. */
    public static Dialog showAboutDialog(Context context, Drawable picture, String title, String message,
                                         View.OnClickListener ok) {
        ImageView image = new ImageView(context);
        image.setImageDrawable(picture);
        return build(context, title, message, image, ok(context), ok, null, null, true, true);
    }

    /** Asks to install or update Gallery Vault; the button opens the url and calls the listener. */
    public static Dialog showGalleryVaultInstallDialog(final Context context, int titleRes, int messageRes, int buttonRes,
                                                       final String url, final View.OnClickListener listener) {
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.openMarketUrl(context, url);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        return show(build(context, context.getString(titleRes), context.getString(messageRes), null,
                context.getString(buttonRes), open, cancel(context), null, true, true));
    }

    /** Asks for a rating: OK rates, cancel declines (callers give the cancel listener first). */
    public static Dialog showRateDialog(Context context, View.OnClickListener cancel, View.OnClickListener ok) {
        return show(build(context, null, context.getString(R.string.rate_us_tip), null, ok(context), ok,
                cancel(context), cancel, true, true));
    }

    /** Offers to remove the watermark by sharing; the OK button calls share. Built, not shown. */
    public static Dialog showWatermarkAdDialog(Context context, View.OnClickListener share, int adType) {
        return build(context, context.getString(R.string.remove_watermark), null, null, ok(context), share,
                cancel(context), null, true, true);
    }

    /** Tells how to share to WeChat friends. */
    public static Dialog showWeixinFriendShareDialog(Context context) {
        return showMessageDialog(context, context.getString(R.string.share_to_weixin_circle_title),
                context.getString(R.string.share_wei_xin_friend_maseege), true, null);
    }

    /**
     * The theme's start and end titles, each with a check box that keeps it on its own clip. A
     * title that is null is not offered. OK tags its button with {start title, end title, start
     * flag, end flag} and calls ok.
     */
    public static Dialog createThemeTitleDialog(Context context, final View.OnClickListener ok, View.OnClickListener cancel,
                                                final String startTitle, final String endTitle,
                                                boolean startFlag, boolean endFlag) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText startEdit = editText(context, startTitle);
        final CheckBox startCheck = new CheckBox(context);
        startCheck.setChecked(startFlag);
        final EditText endEdit = editText(context, endTitle);
        endEdit.setId(View.NO_ID);
        final CheckBox endCheck = new CheckBox(context);
        endCheck.setChecked(endFlag);
        if (startTitle != null) {
            content.addView(startEdit);
            content.addView(startCheck);
        }
        if (endTitle != null) {
            content.addView(endEdit);
            content.addView(endCheck);
        }
        View.OnClickListener onOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(new Object[]{startEdit.getText().toString(), endEdit.getText().toString(),
                        startCheck.isChecked(), endCheck.isChecked()});
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        };
        return show(build(context, null, null, content, ok(context), onOk, cancel(context), cancel, true, true));
    }
}
