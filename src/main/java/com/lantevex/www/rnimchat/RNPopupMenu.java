/*
 * Native module "RNPopupMenu" that shows a popup menu at a point JS gives and reports back through
 * "RNMenuOp" app events. The op is "show" once the popup is displayed, "click" with the item's cmd
 * when a row is tapped, and "hide" when it is dismissed. showAt reads its parameters and inflates
 * the container on the calling thread. It then builds the rows on the UI thread, measures the
 * menu, and places it according to pos, pulled back inside the screen. The constructor sets the
 * static context and metrics that the static dispatch methods read, so the last constructed module
 * wins.
 */
package com.lantevex.www.rnimchat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.HashMap;
import java.util.Map;

public class RNPopupMenu extends ReactContextBaseJavaModule {
    private final String TAG = "RNPopupMenu";
    private static final String LOG_TAG = "RNPopupMenu";
    /**
     * Static so the static dispatch methods can emit without an instance. It stays null until the
     * module is constructed, and the dispatchers do nothing while it is null.
     */
    private static ReactContext g_reactContext = null;
    /**
     * Screen size in pixels, read once at construction, used as the bounds when placing the menu.
     */
    private static DisplayMetrics metrics = null;
    private int visible;//图标是否可见

    public RNPopupMenu(ReactApplicationContext reactContext) {
        super(reactContext);
        g_reactContext = reactContext;
        metrics = g_reactContext.getResources().getDisplayMetrics();
    }

    @Override
    public String getName() {
        return "RNPopupMenu";
    }

    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported; JS sees an empty object.
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    public static void dispatchMenuShow() {
        ReactContext reactContext = RNPopupMenu.g_reactContext;
        // Events are emitted only while a JS instance is active; otherwise they are silently
        // dropped. The other two dispatchers follow the same rule.
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap body = new WritableNativeMap();
            body.putString("op", "show");
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNMenuOp", body);
        }
    }

    public static void dispatchMenuHide() {
        ReactContext reactContext = RNPopupMenu.g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap body = new WritableNativeMap();
            body.putString("op", "hide");
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNMenuOp", body);
        }
    }

    public static void dispatchMenuClick(int cmd) {
        ReactContext reactContext = RNPopupMenu.g_reactContext;
        if (reactContext != null && reactContext.hasActiveCatalystInstance()) {
            WritableMap body = new WritableNativeMap();
            body.putString("op", "click");
            // cmd is the value from the tapped item's map, passed through unchanged so JS can tell
            // which row was chosen.
            body.putInt("cmd", cmd);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNMenuOp", body);
        }
    }

    /**
     * x and y are compared with metrics pixels, so they must be in pixels. pos is 0 up, 1 right, 2
     * left or 3 down, and defaults to 0. items holds maps {cmd, icon?, text?}. Without items, or
     * while no activity is current, nothing is shown and no event is sent.
     */
    @ReactMethod
    public void showAt(final int x, final int y, final ReadableMap param) {

        final int pos;
        // Values other than 0 to 3 keep the vertical layout but get no animation style and no
        // on-screen clamping, so the menu is shown at the raw x and y.
        if (param.hasKey("pos"))
            pos = param.getInt("pos");
        else
            pos = 0;
        final ReadableArray items;
        if (param.hasKey("items"))
            items = param.getArray("items");
        else
            items = null;
        // The inflater uses the application context. The container is created here but filled in
        // on the UI thread.
        final LayoutInflater inflater = LayoutInflater.from(g_reactContext);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.popmenu_layout, null);
        // pos 1 or 2 puts the items side by side; every other value stacks them.
        if (pos == 1 || pos == 2) {
            layout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            layout.setOrientation(LinearLayout.VERTICAL);
        }
        visible = View.INVISIBLE;
        // Building and showing the popup must happen on the UI thread, while React methods are
        // called on a background thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no current activity, for example when the app is in the background, nothing
                // is shown and no "show" event is sent.
                if (items != null && getCurrentActivity() != null) {
                    final PopupWindow popmenu = new PopupWindow(getCurrentActivity());
                    boolean imageGone = true;//是否所有菜单项都没有图标
                    for (int i = 0; i < items.size(); ++i) {
                        final ReadableMap item = items.getMap(i);
                        // Captured as final so each row's click listener sends its own cmd.
                        final int cmd = item.getInt("cmd");
                        final String icon;
                        if (item.hasKey("icon"))
                            icon = item.getString("icon");
                        else
                            icon = "";
                        final String text;
                        if (item.hasKey("text"))
                            text = item.getString("text");
                        else
                            text = "";
                        View popmenu_content = inflater.inflate(R.layout.popmenu_content, null);
                        TextView menuText = (TextView) popmenu_content.findViewById(R.id.pop_menu_text);
                        // A missing text is made INVISIBLE and still takes space, while a missing
                        // icon is made GONE and takes none.
                        if (text.equals("")) {
                            menuText.setVisibility(View.INVISIBLE);
                        } else {
                            menuText.setText(text);
                        }
                        ImageView menuImage = (ImageView) popmenu_content.findViewById(R.id.pop_menu_image);
                        if (icon.equals("")) {
                            menuImage.setVisibility(View.GONE);
                        } else {
                            imageGone = false;
                            // Icon names outside getMenuDrawable's list resolve to resource id 0.
                            menuImage.setImageResource(getMenuDrawable(icon));
                        }
                        LinearLayout verticalLinearLayout = (LinearLayout) popmenu_content.findViewById(R.id.vertical_line);
                        LinearLayout horizontalLinearLayout = (LinearLayout) popmenu_content.findViewById(R.id.hor_line);
                        // Horizontal menus show vertical dividers and vertical menus show
                        // horizontal ones; the last row hides both, so no divider follows it.
                        if (pos == 1 || pos == 2) {
                            verticalLinearLayout.setVisibility(View.VISIBLE);
                            horizontalLinearLayout.setVisibility(View.INVISIBLE);
                        } else {
                            verticalLinearLayout.setVisibility(View.INVISIBLE);
                            horizontalLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (i == items.size() - 1) {
                            verticalLinearLayout.setVisibility(View.INVISIBLE);
                            horizontalLinearLayout.setVisibility(View.INVISIBLE);
                        }


                        // A tap first emits "click" and then dismisses the popup, which triggers
                        // the dismiss listener, so JS always receives "click" before "hide".
                        popmenu_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dispatchMenuClick(cmd);
                                popmenu.dismiss();

                            }
                        });
                        layout.addView(popmenu_content);
                    }
                    if (imageGone) {
                        visible = View.GONE;
                    }


                    int popWidth;   //宽
                    int popHeight;  //高
                    int popX;
                    int popY;
                    // UNSPECIFIED specs measure the menu's natural size, which the placement below
                    // needs before the popup is shown with WRAP_CONTENT.
                    int width = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int height = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    layout.measure(width, height);
                    popWidth = layout.getMeasuredWidth();
                    popHeight = layout.getMeasuredHeight();


                    popX = x;
                    popY = y;
                    popmenu.setContentView(layout);
                    popmenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                    popmenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    // A focusable popup with outside touch enabled closes on a tap outside it or
                    // on back, and each close goes through the dismiss listener below.
                    popmenu.setFocusable(true);
                    popmenu.setTouchable(true);
                    popmenu.setOutsideTouchable(true);
                    popmenu.setBackgroundDrawable(new ColorDrawable(Color.alpha(50)));
                    popmenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            dispatchMenuHide();
                        }
                    });

                    // For pos 0 and 2, (x, y) is the menu's top-left corner, shifted left and up
                    // to fit the screen. For example, on a screen 1080 wide with x 1000 and a menu
                    // 300 wide, popX becomes 780. A menu wider than the screen ends up at a
                    // negative position; this is logged and the position is kept.
                    switch (pos) {
                        case 0://上
                            popmenu.setAnimationStyle(R.style.PopupMenu_fromUp);
                            if (popX + popWidth > metrics.widthPixels) {
                                // 如果当前触摸坐标+popWidth>屏幕宽度,意味着popmenu会有部分显示不出来,这里直接处理
                                popX = metrics.widthPixels - popWidth;
                                if (popX < 0) {
                                    Log.e(LOG_TAG, "popmenu.width>Display.width");
                                }
                            }
                            if (popY + popHeight > metrics.heightPixels) {
                                // Y坐标加上PopWindow的高度超出屏幕
                                popY = metrics.heightPixels - popHeight;
                                if (popY < 0) {
                                    Log.e(LOG_TAG, "popmenu.height>Display.height");
                                }
                            }
                            break;
                        // The menu's right edge sits at x, so popX is x minus its width, clamped
                        // to 0. For example, x 200 with a menu 300 wide gives -100, which becomes
                        // 0. Here y is used unchanged.
                        case 1://右
                            popmenu.setAnimationStyle(R.style.Popupmenu_fromRight);
                            popX = x - popWidth;
                            if (popX < 0) {
                                popX = 0;
                                // With popX already at 0, this logs only when the menu is wider
                                // than the whole screen.
                                if (popX + popWidth > metrics.widthPixels) {
                                    Log.e(LOG_TAG, "popmenu.width>Display.width");
                                }
                            }
                            break;
                        case 2://左
                            popmenu.setAnimationStyle(R.style.PopupMenu_fromLeft);
                            if (popX + popWidth > metrics.widthPixels) {
                                // 如果当前触摸坐标+popWidth>屏幕宽度,意味着popmenu会有部分显示不出来,这里直接处理
                                popX = metrics.widthPixels - popWidth;
                                if (popX < 0) {
                                    Log.e(LOG_TAG, "popmenu.width>Display.width");
                                }
                            }
                            if (popY + popHeight > metrics.heightPixels) {
                                popY = metrics.heightPixels - popHeight;
                                if (popY < 0) {
                                    Log.e(LOG_TAG, "popmenu.height>Display.height");
                                }
                            }
                            break;
                        // The menu's bottom edge sits at y, so popY is y minus its height, clamped
                        // to 0. Here x is used unchanged.
                        case 3://下
                            popmenu.setAnimationStyle(R.style.Popupmenu_fromBottom);
                            popY = y - popHeight;
                            if (popY < 0) {
                                popY = 0;
                                if (popY + popHeight > metrics.heightPixels) {
                                    Log.e(LOG_TAG, "popmenu.height>Display.height");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    //显示弹出菜单
                    popmenu.showAtLocation(getCurrentActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, popX, popY);
                    // "show" is emitted only after the popup has been placed on screen.
                    dispatchMenuShow();
                }
            }
        });
    }

    /**
     * Maps the icon names JS may send to bundled drawables. "user" and "more" map to drawables
     * with other names, and any other name returns 0.
     */
    private int getMenuDrawable(String imgName) {
        int imgId = 0;

        switch (imgName) {
            case "fav":
                imgId = R.drawable.fav;
                break;
            case "unfav":
                imgId = R.drawable.unfav;
                break;
            case "thumb":
                imgId = R.drawable.thumb;
                break;
            case "unthumb":
                imgId = R.drawable.unthumb;
                break;
            case "reply":
                imgId = R.drawable.reply;
                break;
            case "user":
                imgId = R.drawable.groupmembers;
                break;
            case "share":
                imgId = R.drawable.share;
                break;
            case "more":
                imgId = R.drawable.moremenu;
                break;

        }
        return imgId;
    }
}
