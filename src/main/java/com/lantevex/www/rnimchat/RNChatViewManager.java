/*
 * Registers the native view "RNChatView" with React Native. It passes four props straight to the
 * view's setters, and maps five JS command names to integer ids that receiveCommand routes to the
 * matching add method on the view, always with the first argument read as a map. Events named
 * topChatViewEvent reach JS as onChatViewEvent in the bubble phase or as onChatViewEventCapture in
 * the capture phase.
 */
package com.lantevex.www.rnimchat;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class RNChatViewManager extends SimpleViewManager<RNChatView> {

  /**
   * These ids are both exported by getCommandsMap and matched in receiveCommand, so each must stay
   * distinct and the same in both places.
   */
  public static final int COMMAND_ADD_MESSAGE = 1;
  public static final int COMMAND_ADD_NOTICE = 2;
  public static final int COMMAND_ADD_JOINROOM = 3;
  public static final int COMMAND_ADD_HTML = 4;
  public static final int COMMAND_ADD_GIFT = 5;
  /**
   * Returned by getName; JS refers to the view by this exact string.
   */
  private static final String REACT_CLASS = "RNChatView";

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected RNChatView createViewInstance(ThemedReactContext reactContext) {
    return new RNChatView(reactContext);
  }

  @Override
  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    // Maps the native event name to its JS handler props, one for the bubble phase and one for the
    // capture phase.
    return MapBuilder.<String, Object>builder()
        .put(
            "topChatViewEvent",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onChatViewEvent", "captured", "onChatViewEventCapture")))
        .build();
  }

  @ReactProp(name = "roomid")
  public void setRoomId(RNChatView view, @Nullable String roomid) {
    view.setRoomId(roomid);
  }

  /**
   * A boxed Integer lets React pass null when JS removes the prop, and that null is handed to the
   * view as is.
   */
  @ReactProp(name = "maxmsg")
  public void setMaxMsg(RNChatView view, Integer maxmsg) {
    view.setMaxMsg(maxmsg);
  }

  /**
   * As a primitive boolean, this prop arrives as false when JS leaves it unset; the same holds for
   * privacy.
   */
  @ReactProp(name = "fullscreen")
  public void setFullscreen(RNChatView view, boolean fullscreen) {
    view.setFullscreen(fullscreen);
  }

  @ReactProp(name = "privacy")
  public void setPrivacy(RNChatView view, boolean privacy) {
    view.setPrivacy(privacy);
  }

    @Override
  public
  @Nullable
  Map<String, Integer> getCommandsMap() {
    // Alternating name and id pairs; JS dispatches a command by name and React delivers the paired
    // id to receiveCommand.
    return MapBuilder.of(
        "addMessage",
        COMMAND_ADD_MESSAGE,
        "addNotice",
        COMMAND_ADD_NOTICE,
        "addJoinRoom",
        COMMAND_ADD_JOINROOM,
        "addHtml",
        COMMAND_ADD_HTML,
        "addGift",
        COMMAND_ADD_GIFT);
  }

  @Override
  public void receiveCommand(
      RNChatView view,
      int commandId,
      @Nullable ReadableArray args) {
    // An unknown id matches no case and is ignored. A null or empty args array also does nothing,
    // and any elements after the first are dropped.
    switch (commandId) {
      //新加入了一条聊天
      case COMMAND_ADD_MESSAGE:
      {
        if (args!=null && args.size() > 0) {
          ReadableMap msg = args.getMap(0);
          view.addMessage(msg);
        }
        break;
      }
      //新加入了一条公告
      case COMMAND_ADD_NOTICE:
      {
        if (args!=null && args.size() > 0) {
          ReadableMap msg = args.getMap(0);
          view.addNotice(msg);
        }
        break;
      }
      //新加入了一条礼物信息
      case COMMAND_ADD_GIFT: {
        if (args!=null && args.size() > 0) {
          ReadableMap msg = args.getMap(0);
          view.addGift(msg);
        }
        break;
      }
      //新加入了一条系统动态信息
      case COMMAND_ADD_HTML: {
        if (args!=null && args.size() > 0) {
          ReadableMap msg = args.getMap(0);
          view.addHtml(msg);
        }
        break;
      }
      //新加入了一条系统信息
      case COMMAND_ADD_JOINROOM: {
        if (args!=null && args.size() > 0) {
          ReadableMap msg = args.getMap(0);
          view.addJoinRoom(msg);
        }
        break;
      }
    }
  }

}
