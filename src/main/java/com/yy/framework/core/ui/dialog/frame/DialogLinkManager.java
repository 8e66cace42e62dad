/*
 * Manages one current Android dialog per instance, tied to a weakly held context, and offers
 * helpers that build and show input dialogs, bottom option dialogs, transparent or full-screen
 * hosts for a BaseDialog, and a dropdown PopupWindow menu. Each show method first calls
 * checkActivityValid, then hides or dismisses the dialog held in mDialog, creates a replacement,
 * stores it in mDialog and shows it through the private showDialog, which registers it with
 * YYDialog before showing. For BaseDialog content, the host is shown before BaseDialog.init fills
 * it, and the content view is then centred horizontally. A static id shared by all instances
 * records the last BaseDialog shown through innerShowDialog, and it is reset when the main
 * activity window regains focus.
 */
package com.yy.framework.core.ui.dialog.frame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.framework.R;
import com.yy.framework.core.ui.DeviceManager;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYAlertDialog;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYFullScreenAlertDialog;
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem;
import com.yy.framework.core.ui.dialog.popmenu.CommonPopupDialog;
import com.yy.framework.core.ui.dialog.popmenu.MenuItemListAdapter;
import com.yy.framework.core.ui.dialog.popmenu.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * UI 弹窗管理帮助类
 */
public class DialogLinkManager {
    private boolean mReCreate = true;
    /**
     * The single dialog this manager controls. Each show method replaces it, and isDialogShowing,
     * getShowingDialogId, dismissDialog and setOnDismissListener all act on whichever dialog it
     * holds at the time.
     */
    public Dialog mDialog;
    /**
     * Held weakly so the manager does not keep an Activity alive. A cleared reference makes
     * checkActivityValid fail, and dialog factories fall back to the application context.
     */
    public WeakReference<Context> mContext;

    private final static String TAG = "DialogLinkManager";

    /**
     * Shared by every instance. Integer.MIN_VALUE means no global dialog is recorded.
     * innerShowDialog sets it, and onMainActivityWindowFocusChanged resets it.
     */
    private static int sShowingDialogId = Integer.MIN_VALUE;

    public DialogLinkManager(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    /**
     * Builds the standard host dialog. If the context reference is cleared, it uses the
     * application context. All three setContentView variants are overridden so that whatever
     * content is set gets horizontal centring from makeCenter.
     */
    private YYAlertDialog createDialog() {
        Context context = mContext.get();
        if (context == null) {
            context = RuntimeContext.sApplicationContext;
        }
        YYAlertDialog dialog = new YYAlertDialog(context) {

            @Override
            public void setContentView(int layoutResID) {
                FrameLayout parent = new YYFrameLayout(getContext());
                // With attachToRoot true, the layout's root is added to the fresh YYFrameLayout
                // wrapper, and its FrameLayout params are built from its XML attributes. The
                // wrapper itself is then set to fill the window.
                View view = LayoutInflater.from(getContext()).inflate(layoutResID, parent, true);
                if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams temp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    temp.gravity = makeCenterHorizon(temp.gravity);
                }
                // This call goes through the two-argument override below, so the wrapper and its
                // single inflated child also pass through makeCenter.
                setContentView(parent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void setContentView(@NonNull View view) {
                // Routes the one-argument form through the centring override, using whatever
                // params the view already carries, which may be null.
                setContentView(view, view.getLayoutParams());
            }

            @Override
            public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
                // makeCenter may install new params on the view, so the superclass is given
                // view.getLayoutParams() rather than the params argument.
                makeCenter(view, params);
                super.setContentView(view, view.getLayoutParams());
            }
        };
        // These are defaults only. showInputDialog later replaces cancelable with its own
        // argument.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * The full-screen host has no centring overrides. innerShowDialog still centres its content
     * after init.
     */
    private YYAlertDialog createFullScreenDialog() {
        Context context = mContext.get();
        if (context == null) {
            context = RuntimeContext.sApplicationContext;
        }
        YYFullScreenAlertDialog dialog = new YYFullScreenAlertDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Ensures the view has layout params: when both are null, it gets MATCH_PARENT params with
     * CENTER gravity. It then adds horizontal centring to FrameLayout params. If the view is a
     * ViewGroup with exactly one child, that child is centred according to the parent type.
     * FrameLayout children get gravity, RelativeLayout children get CENTER_HORIZONTAL, and
     * ConstraintLayout children are constrained left and right to the parent. Other layout types,
     * or groups with zero or several children, are left alone.
     */
    private void makeCenter(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        if (params == null) {
            if (view.getLayoutParams() == null) {
                FrameLayout.LayoutParams temp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                temp.gravity = Gravity.CENTER;
                view.setLayoutParams(temp);
            }
        } else {
            view.setLayoutParams(params);
        }
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams temp = (FrameLayout.LayoutParams) view.getLayoutParams();
            temp.gravity = makeCenterHorizon(temp.gravity);
        }
        if (view instanceof ViewGroup) {
            if (((ViewGroup) view).getChildCount() == 1) {
                View child = ((ViewGroup) view).getChildAt(0);
                ViewGroup.LayoutParams childParam = child.getLayoutParams();
                if (childParam instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity = makeCenterHorizon(((FrameLayout.LayoutParams) childParam).gravity);
                } else if (childParam instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) child.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (childParam instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) child.getLayoutParams()).leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    ((ConstraintLayout.LayoutParams) child.getLayoutParams()).rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                }
            }
        }
    }

    private int makeCenterHorizon(int from) {
        // -1 is FrameLayout's unspecified gravity. OR-ing into it would leave every bit set, so it
        // is replaced outright. Otherwise, the horizontal bit is added to the existing gravity.
        // For example, Gravity.TOP (0x30) becomes 0x31, which means top and centred horizontally.
        return (from == -1 ? Gravity.CENTER_HORIZONTAL : from | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Every show path calls this first. It returns false when the context is gone, when the
     * current dialog has no window, or when an Activity context is finishing or destroyed.
     * Non-Activity contexts skip the two Activity checks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkActivityValid() {
        if (mContext == null || mContext.get() == null) {
            MLog.warn(TAG, "Fragment " + this + " not attached to Activity");
            return false;
        }

        if (mDialog != null && mDialog.getWindow() == null) {
            MLog.warn(TAG, "window null");
            return false;
        }
        if (mContext.get() instanceof Activity && ((Activity) mContext.get()).isFinishing()) {
            MLog.warn(TAG, "activity is finishing");
            return false;
        }

        // Activity.isDestroyed exists only from API 17, so the check is version-guarded, which
        // matches the TargetApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mContext.get() instanceof Activity && ((Activity) mContext.get()).isDestroyed()) {
                MLog.warn(TAG, "activity is isDestroyed");
                return false;
            }
        }
        return true;
    }

    /**
     * When the main window regains focus, any recorded global dialog is treated as gone and the id
     * returns to the sentinel. Losing focus leaves the id unchanged.
     */
    public static void onMainActivityWindowFocusChanged(boolean hasFocus) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onMainActivityWindowFocusChanged hasFocus: %b, sShowingDialogId: %d", hasFocus, sShowingDialogId);
        }
        if (hasFocus) {
            sShowingDialogId = Integer.MIN_VALUE;
        }
    }

    /**
     * True from the moment innerShowDialog records an id until the next focus gain on the main
     * window, whichever instance showed the dialog.
     */
    public static boolean isGlobalDialogShowing() {
        return sShowingDialogId != Integer.MIN_VALUE;
    }

    public static int getGlobalDialogId() {
        return sShowingDialogId;
    }

    /**
     * 判断弹窗是否正在显示
     *
     * @return true-弹窗正在显示， false-弹窗未显示
     */
    public boolean isDialogShowing() {
        return (mDialog != null && mDialog.isShowing());
    }

    /**
     * Returns the id only while the current dialog is showing and is a CommonPopupDialog or a
     * BaseDialog. In every other case, including no dialog, it returns 0.
     */
    public int getShowingDialogId() {
        if (mDialog != null && mDialog.isShowing() && mDialog instanceof CommonPopupDialog) {
            return ((CommonPopupDialog)mDialog).getId();
        }
        if (mDialog != null && mDialog.isShowing() && mDialog instanceof BaseDialog) {
            return ((BaseDialog)mDialog).getId();
        }
        return 0;
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        // Does nothing when the context is cleared, when no dialog exists, or when the dialog has
        // no window. mDialog is not cleared afterwards, so later checks rely on isShowing.
        if (mContext == null || mContext.get() == null || mDialog == null || mDialog.getWindow() == null) {
            return;
        }

        // For an Activity context, dismissal is skipped while the activity is finishing.
        if (mContext.get() instanceof Activity) {
            Activity activity = (Activity) mContext.get();
            if (!activity.isFinishing()) {
                dismissDialog(mDialog);
            }
        } else {
            dismissDialog(mDialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Requires a dialog to have been created first; with mDialog null this throws
        // NullPointerException. The listener belongs only to the current dialog, so a later show
        // call creates a dialog without it.
        mDialog.setOnDismissListener(listener);
    }

    /**
     * 显示弹窗
     */
    public PopupWindow showPopupMenuDialog(View anchor,
                                           final String[] items,
                                           int[] txtColors,
                                           boolean showImmediately,
                                           final OnItemClickListener listener) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showPopupMenuDialog ActivityInvalid....");
            }

            return null;
        }

        // The popup is at least dip2Px(150) wide and widens to fit the longest item measured at
        // size 13 plus dip2Px(60) of extra room. For example, if dip2Px(60) is 180 and an item
        // measures 300, then 480 beats a floor of 450 and becomes the width.
        int maxwidth = ResolutionUtils.dip2Px(150);
        for (String item : items) {
            if (getTextWidth(RuntimeContext.sApplicationContext, item, 13) + ResolutionUtils.dip2Px(60) > maxwidth) {
                maxwidth = (int) (getTextWidth(RuntimeContext.sApplicationContext, item, 13) + ResolutionUtils.dip2Px(60));
            }
        }

        Context context = mContext.get();

        // The content view is inflated with no parent, so the PopupWindow becomes its host.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_items_dialog, null, false);

        final PopupWindow popupWindow = new PopupWindow(context);
        // A background drawable plus outside-touchable and focusable lets taps outside close the
        // popup and lets it take key focus.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(maxwidth);
        // The height is the per-item dimension times the item count, plus 66 pixels. For example,
        // 3 items at a dimension of 120 give 426.
        popupWindow.setHeight(ResourceUtils.getDimen(R.dimen.popup_menu_height) * items.length + 66);
        ListView listView = contentView.findViewById(R.id.list_view);
        MenuItemListAdapter adapter = new MenuItemListAdapter(context, items, txtColors);
        listView.setAdapter(adapter);
        // The popup is dismissed before the listener runs, so the callback can open another
        // window. The listener also receives the popup and the clicked index.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(popupWindow, position);
                }
            }
        });
        // When showImmediately is false, the caller must show the returned popup itself.
        if (showImmediately) {
            popupWindow.showAsDropDown(anchor);
        }

        return popupWindow;
    }

    /**
     * Converts the sp-style size to pixels with scaledDensity before measuring. For example, 13 at
     * a scaledDensity of 3 gives a 39 px text size, and the returned width is in pixels.
     */
    public float getTextWidth(Context context, String text, int textSize) {
        TextPaint paint = new TextPaint();
        float scaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize * scaleDensity);
        return paint.measureText(text);
    }

    /**
     * 显示输入框
     *
     * @param message       标题
     * @param desc          描述
     * @param defaultInput  默认输入
     * @param inputHint     输入提示
     * @param okBtnText     默认暂空
     * @param autoShowIme   是否自动弹出输入框
     * @param autoHideIme   是否自动隐藏输入框
     * @param showClosemark 是否显示关闭标记
     */
    public void showInputDialog(@LayoutRes final int layoutResID,
                                CharSequence message,
                                CharSequence desc,
                                CharSequence defaultInput,
                                CharSequence inputHint,
                                String okBtnText,
                                boolean cancelable,
                                final boolean autoShowIme,
                                final boolean autoHideIme,
                                final InputDialogListener listener,
                                boolean showClosemark) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showInputDialog ActivityInvalid....");
            }

            return;
        }

        // The previous dialog is hidden rather than dismissed before mDialog is replaced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = createDialog();
        mDialog.setCancelable(cancelable);

        // The dialog is shown before its window content is set, so the lookups below run on the
        // live window.
        showDialog(mDialog);

        final Window window = mDialog.getWindow();
        // A layoutResID of 0 selects the default layout. A custom layout must provide
        // et_input_text, btn_ok and btn_cancel. It also needs tv_title when message is non-empty,
        // tv_description when desc is non-empty, and exit_dismiss when showClosemark is true.
        window.setContentView(layoutResID == 0 ? R.layout.layout_link_input_dialog : layoutResID);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText interact with the soft
        // keyboard, and the soft-input mode asks for the keyboard to be visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView tvTitle = window.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(message)) {
            tvTitle.setText(message);
        }

        final EditText etInput = window.findViewById(R.id.et_input_text);
        if (autoShowIme) {
            // Waits for a layout pass in which the EditText has focus, shows the keyboard once,
            // then removes itself. The removal method was renamed in API 16, hence the version
            // branch.
            etInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (etInput.isFocused()) {
                        if (mContext != null && mContext.get() != null && mContext.get() instanceof Activity) {
                            DeviceManager.showInputMethod((Activity) mContext.get(), etInput);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            etInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            etInput.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(inputHint)) {
            etInput.setHint(inputHint);
        }

        if (!TextUtils.isEmpty(desc)) {
            TextView tvDesc = window.findViewById(R.id.tv_description);
            tvDesc.setText(desc);
            tvDesc.setVisibility(View.VISIBLE);
        }


        View closeview = window.findViewById(R.id.exit_dismiss);
        // The close mark reports onExit rather than cancel, then optionally hides the keyboard and
        // dismisses.
        if (showClosemark) {
            closeview.setVisibility(View.VISIBLE);
            closeview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExit();
                    }

                    if (autoHideIme && mContext != null && mContext.get() != null) {
                        DeviceManager.hideInputMethod(mContext.get(), etInput);
                    }
                    dismissDialog();
                }
            });
        } else if (closeview != null) {
            closeview.setVisibility(View.GONE);
        }

        final TextView btnOk = window.findViewById(R.id.btn_ok);
        if (okBtnText != null) {
            btnOk.setText(okBtnText);
        }

        // A non-null default enables OK even when it is an empty string. Because the watcher is
        // added afterwards, this setText does not pass through it.
        if (defaultInput != null) {
            etInput.setText(defaultInput);
            btnOk.setEnabled(true);
        }

        // From here on, OK stays enabled only while the text is non-empty according to
        // StringUtils.isEmpty.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果编辑框为空, 把确定按钮设为disable
                if (StringUtils.isEmpty(s.toString())) {
                    btnOk.setEnabled(false);
                } else {
                    btnOk.setEnabled(true);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, OK always closes the dialog. Otherwise confirm's return
                // decides: false keeps the dialog open, although the keyboard is still hidden when
                // autoHideIme is set.
                boolean confirmResult = true;
                if (listener != null) {
                    String input = etInput.getText().toString();

                    confirmResult = listener.confirm(input);
                }

                if (autoHideIme && mContext != null && mContext.get() != null) {
                    DeviceManager.hideInputMethod(mContext.get(), etInput);
                }

                if (confirmResult) {
                    dismissDialog();
                }
            }
        });

        // Cancel always closes the dialog after notifying the listener and optionally hiding the
        // keyboard.
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.cancel();
                }

                if (autoHideIme && mContext != null && mContext.get() != null) {
                    DeviceManager.hideInputMethod(mContext.get(), etInput);
                }
                dismissDialog();
            }
        });
    }

    public void showInputDialog(
            CharSequence message,
            CharSequence desc,
            CharSequence defaultInput,
            CharSequence inputHint,
            String okBtnText,
            boolean cancelable,
            boolean autoShowIme,
            boolean autoHideIme,
            InputDialogListener listener,
            boolean showclosemark) {
        // Uses 0 so the default input layout is chosen.
        showInputDialog(0, message, desc, defaultInput, inputHint, okBtnText, cancelable, autoShowIme, autoHideIme, listener, showclosemark);
    }

    /**
     * 显示输入框
     *
     * @param message      标题
     * @param desc         描述
     * @param defaultInput 默认输入
     * @param inputHint    输入提示
     * @param autoShowIme  是否自动弹出输入框
     * @param autoHideIme  是否自动隐藏输入框
     */
    public void showInputDialog(String message,
                                String desc,
                                String defaultInput,
                                String inputHint,
                                boolean cancelable,
                                boolean autoShowIme,
                                boolean autoHideIme,
                                InputDialogListener listener,
                                boolean showclosemark) {
        // Passes null okBtnText, which keeps the button text from the layout.
        showInputDialog(message, desc, defaultInput, inputHint, null, cancelable, autoShowIme, autoHideIme, listener, showclosemark);

    }

    /**
     * 显示输入框
     *
     * @param message      标题
     * @param desc         描述
     * @param inputHint    输入提示
     * @param autoShowIme  是否自动弹出输入框
     * @param autoHideIme  是否自动隐藏输入框
     * @see DialogLinkManager#showInputDialog(String, String, String, String, boolean, boolean, boolean, InputDialogListener, boolean)
     */
    public void showInputDialog(String message,
                                String desc,
                                String inputHint,
                                boolean cancelable,
                                boolean autoShowIme,
                                boolean autoHideIme,
                                InputDialogListener listener,
                                boolean showclosemark) {
        // Each shorter overload fills the missing argument with null and delegates one step up the
        // chain.
        showInputDialog(message, desc, null, inputHint, cancelable, autoShowIme, autoHideIme, listener, showclosemark);
    }

    /**
     * 显示输入框
     *
     * @param message     标题
     * @param desc        描述
     * @param autoShowIme 是否自动弹出输入框
     * @param autoHideIme 是否自动隐藏输入框
     */
    public void showInputDialog(String message,
                                String desc,
                                boolean cancelable,
                                boolean autoShowIme,
                                boolean autoHideIme,
                                InputDialogListener listener,
                                boolean showclosemark) {
        showInputDialog(message, desc, null, cancelable, autoShowIme, autoHideIme, listener, showclosemark);
    }

    /**
     * 显示输入框
     *
     * @param message     标题
     * @param autoShowIme 是否自动弹出输入框
     * @param autoHideIme 是否自动隐藏输入框
     */
    public void showInputDialog(String message,
                                boolean cancelable,
                                boolean autoShowIme,
                                boolean autoHideIme,
                                InputDialogListener listener,
                                boolean showclosemark) {
        showInputDialog(message, null, cancelable, autoShowIme, autoHideIme, listener, showclosemark);
    }

    /**
     * 显示输入框
     *
     * @param message     标题
     * @param autoShowIme 是否自动弹出输入框
     * @param autoHideIme 是否自动隐藏输入框
     */
    public void showInputDialog(String message,
                                boolean cancelable,
                                boolean autoShowIme,
                                boolean autoHideIme,
                                InputDialogListener listener) {
        // This overload always hides the close mark.
        showInputDialog(message, null, cancelable, autoShowIme, autoHideIme, listener, false);
    }


    /**
     * 显示二维选项 dialog point to bottom
     */
    public void showCommonPopupDialog(List<ButtonItem> items, boolean cancelable, boolean canceledontouchoutside) {
        // An empty cancel text is passed through to the CommonPopupDialog constructor.
        showCommonPopupDialog(null, items, "", cancelable, canceledontouchoutside);
    }

    public void showCommonPopupDialog(int id, List<ButtonItem> items, boolean cancelable, boolean canceledontouchoutside) {
        showCommonPopupDialog(id, null, items, "", cancelable, canceledontouchoutside);
    }

    /**
     * 显示二维选项 dialog point to bottom
     */
    public void showCommonPopupDialog(String cancelBtnStr, boolean cancelable, boolean canceledontouchoutside) {
        showCommonPopupDialog(null, null, cancelBtnStr, cancelable, canceledontouchoutside);
    }

    /**
     * 显示二维选项 dialog point to bottom
     */
    public void showCommonPopupDialog(ButtonItem bottomItem, boolean cancelable, boolean canceledontouchoutside) {
        // Uses the ButtonItem-based constructor with no title and no items.
        showCommonPopupDialog(null, null, bottomItem, cancelable, canceledontouchoutside);
    }

    public void showCommonPopupDialog(String title, List<ButtonItem> items, boolean cancelable, boolean canceledontouchoutside) {
        showCommonPopupDialog(title, items, "", cancelable, canceledontouchoutside);
    }

    /**
     * 显示二维选项 dialog point to bottom
     */
    public void showCommonPopupDialog(List<ButtonItem> items, String cancelBtnStr, boolean cancelable, boolean canceledontouchoutside) {
        showCommonPopupDialog(null, items, cancelBtnStr, cancelable, canceledontouchoutside);
    }

    public void showCommonPopupDialog(List<ButtonItem> items, ButtonItem bottomItem, boolean cancelable, boolean canceledontouchoutside) {
        showCommonPopupDialog(null, items, bottomItem, cancelable, canceledontouchoutside);
    }

    /**
     * The id given here is what getShowingDialogId later reports. The CommonPopupDialog paths do
     * not update the static global id.
     */
    public void showCommonPopupDialog(int id, String title, List<ButtonItem> items, ButtonItem bottomItem, boolean cancelable, boolean canceledontouchoutside) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showCommonPopupDialog ActivityInvalid....");
            }
            return;
        }
        // The old dialog is only hidden, unlike innerShowDialog, which dismisses it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = new CommonPopupDialog(id, mContext.get(), title, items, bottomItem);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledontouchoutside);
        showDialog(mDialog);
    }

    public void showCommonPopupDialog(String title, List<ButtonItem> items, ButtonItem bottomItem, boolean cancelable, boolean canceledontouchoutside) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showCommonPopupDialog ActivityInvalid.");
            }
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }
        mDialog = new CommonPopupDialog(mContext.get(), title, items, bottomItem);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledontouchoutside);
        showDialog(mDialog);
    }

    /**
     * 显示二维选项 dialog point to bottom
     */
    public void showCommonPopupDialog(String title, List<ButtonItem> items, String cancelBtnStr, boolean cancelable, boolean canceledontouchoutside) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showCommonPopupDialog ActivityInvalid..");
            }
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }
        // Repeats the context check after hiding, before the context is passed to the constructor.
        if (mContext == null || mContext.get() == null) {
            return;
        }

        mDialog = new CommonPopupDialog(mContext.get(), title, items, cancelBtnStr);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledontouchoutside);
        showDialog(mDialog);
    }

    public void showCommonPopupDialog(int id, String title, List<ButtonItem> items, String cancelBtnStr, boolean cancelable, boolean canceledontouchoutside) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showCommonPopupDialog ActivityInvalid..");
            }
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.hide();
        }
        if (mContext == null || mContext.get() == null) {
            return;
        }

        mDialog = new CommonPopupDialog(id, mContext.get(), title, items, cancelBtnStr);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledontouchoutside);
        showDialog(mDialog);
    }

    public boolean showDialog(BaseDialog baseDialog) {
        // When SkipDialogKt.shouldSkip accepts the dialog, nothing is shown, no state changes, and
        // false is returned.
        if (SkipDialogKt.shouldSkip(baseDialog)) {
            return false;
        }
        return innerShowDialog(baseDialog, false);
    }

    /**
     * Steps, in order: validate, dismiss the old dialog, create the host (full-screen or
     * standard), show it, let baseDialog.init populate it, centre the content, and record the
     * global id. It returns false only when validation fails.
     */
    private boolean innerShowDialog(BaseDialog baseDialog, Boolean isFullScreen) {
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....");
            }

            return false;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mDialog);
        }
        if (isFullScreen) {
            mDialog = createFullScreenDialog();
        } else {
            mDialog = createDialog();
        }
        showDialog(mDialog);
        // init receives a host that is already showing.
        baseDialog.init(mDialog);
        try {
            // 将内容视图水平居中
            ViewGroup parent = mDialog.getWindow().findViewById(android.R.id.content);
            makeCenter(parent.getChildAt(0), parent.getChildAt(0).getLayoutParams());
        } catch (Exception e) {
            MLog.error(TAG, e);
            if (RuntimeContext.sIsDebuggable) {
                throw e;
            }
        }
        // Recorded even when centring failed in a non-debuggable build.
        sShowingDialogId = baseDialog.getId();
        return true;
    }

    /**
     *  支持全屏dialog
     */
    public boolean showFullscreenDialog(BaseDialog baseDialog) {
        // This path does not consult SkipDialogKt.shouldSkip.
        return innerShowDialog(baseDialog, true);
    }

    /**
     * 显示透明弹窗
     */
    public void showTransparentDialog(BaseDialog baseDialog) {
        // Uses a plain YYDialog with the CusTransparentDialog style. There is no skip check, no
        // centring and no global id update.
        if (!checkActivityValid()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "showTransparentDialog ActivityInvalid....");
            }

            return;
        }

        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mDialog);
        }

        mDialog = new YYDialog(mContext.get(), R.style.CusTransparentDialog);
        showDialog(mDialog);

        baseDialog.init(mDialog);
    }

    /**
     * 显示弹窗
     *
     * @param dialog 需要显示的弹窗引用
     */
    private void showDialog(Dialog dialog) {
        // A null dialog is ignored. Otherwise the dialog is registered with YYDialog.addShowDialog
        // before show is called.
        if (dialog == null) {
            return;
        }
        YYDialog.addShowDialog(dialog);
        dialog.show();
    }

    /**
     * 关闭弹窗
     *
     * @param dialog 需要关闭的弹窗引用
     */
    private void dismissDialog(Dialog dialog) {
        // The private counterpart of the public dismissDialog, without the context and window
        // checks; it only guards against null.
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    public interface OkDialogListener {
        void onOk();
    }

    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    /**
     * confirm's boolean return controls whether OK closes the input dialog. cancel comes from the
     * cancel button, and onExit comes from the close mark.
     */
    public interface InputDialogListener {
        boolean confirm(String input);

        void cancel();

        void onExit();
    }

    public interface TipTextListener {
        void onClick();
    }

}
