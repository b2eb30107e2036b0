/*
 * Shows a capped, scrolling list of chat rows for a React Native host and plays gift pop-ups over
 * it. The add methods each turn a ReadableMap into a Map row and append it to msgData, which the
 * ChatMsgAdapter reads, after dropping the oldest rows so the list stays under maxMsgSum;
 * refreshAdapter then either scrolls to the newest row or shows the new-message button. HTML
 * content is parsed as XML into a styled span, pausing at each gift element until its image loads,
 * and the finished span reaches the list through the main-looper handler. Gifts go through a small
 * icon cache and the same handler, which alternates them between two queued pop-up windows, and
 * row clicks become "click" events sent to JavaScript.
 */
package com.lantevex.www.rnimchat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantevex.www.rnimchat.BTCustomMessage.GiftMessageData;
import com.lantevex.www.rnimchat.ui.GiftEffectView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RNChatView extends RelativeLayout {


    /**
     * Rows shown by the list. The adapter receives this same list in the constructor, so rows
     * change by mutating it and then calling notifyDataSetChanged. Every row has a MSG_TYPE entry:
     * 0 chat, 1 notice, 2 join, 3 parsed HTML.
     */
    private List<Map<String,Object>> msgData=new ArrayList<>();
    private final String TAG="RNChatView";
    public static String MSG_TYPE="msgType";
    protected static String USER_1_NAME="user1Name";
    protected static String USER_2_NAME="user2Name";
    protected static String USER_1_ID="user1Id";
    protected static String USER_2_ID="user2Id";
    protected static String MSG_TEXT="textMsg";
    protected static String USER_1_FLAGS="user1Flags";
    protected static String USER_2_FLAGS="user2Flags";

    /**
     * NOTICE_CONTENT and PARSED_XML_CONTENT share the key "content"; they never meet in one map
     * because they belong to rows of different types.
     */
    protected static String NOTICE_CONTENT="content";
    protected static String NOTICE_TEXT_COLOR="color";
    protected static String JOIN_USER_ID="id";
    protected static String JOIN_USER_NAME="name";
    protected static String JOIN_USRE_Flag="flags";
    protected static String HTML="html";
    protected static String PARSED_XML_CONTENT="content";
    private  List<GiftMessageData> giftMsgs;

    private int property;
    private final int PROPERTY_PUBLIC=0;
    private final int PROPERTY_PRIVATE=1;
    private final int STYLE_FULLSCREEN=0;
    private final int STYLE_HALFSCREEN=1;
    private MsgListView listView;
    public ChatMsgAdapter msgAdapter;
    private String roomid;
    TextView newMsgButton;
    private int chatStyle;
    private Context context;
    /**
     * Row cap, changed through setMaxMsg. Before each append, rows are removed from the front
     * until the size is below it: with 100 rows and a cap of 100, one is removed and one added.
     * GiftPopWindow.addMsg also uses it as its queue cap.
     */
    private int maxMsgSum=100;
    private Handler imageGotHandler=null;
    /**
     * What codes for imageGotHandler: a finished HTML span, or a gift ready to show.
     */
    private final  int IMAGE_LOAD_SUCCESS=0x11;
    private final int Gift_ICON_SUC=0x22;
    private final int maxGiftMsgNum=100;

    /**
     * Maps each icon URL to its bitmap in insertion order. It is created lazily in addGift and
     * kept to maxGiftMsgNum entries by evicting the earliest inserted one.
     */
    private LinkedHashMap<String,Bitmap> giftMsgUserIcons;

    /**
     * Chooses the pop-up for the next gift: 1 means giftWindow1, 2 means giftWindow2. It flips
     * after each gift and is reset to 1 when giftWindow2 empties its queue.
     */
    private int dispatchIndex=1;
    private GiftPopWindow giftWindow1;
    private GiftPopWindow giftWindow2;


    public RNChatView(Context context) {
        super(context);
        this.context=context;
        // The index (0 or 1) moves each window down by index*2*50dp, so the two windows don't
        // overlap.
        giftWindow1=new GiftPopWindow(0,this.context);
        giftWindow2=new GiftPopWindow(1,this.context);

        // Runs on the main looper so that work posted from image-loader callbacks touches the list
        // and the pop-ups only on the UI thread.
        imageGotHandler=new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==IMAGE_LOAD_SUCCESS){
                    Map<String,Object> map=new HashMap<String, Object>();
                    map.put(MSG_TYPE,3);

                    // Each message carries the span that its own parse built.
                    SpannableStringBuilder lastParsedSpan=(SpannableStringBuilder) msg.obj;
                    map.put(PARSED_XML_CONTENT,lastParsedSpan);
                    // Same trim as the add methods, done here because HTML rows arrive only after
                    // parsing ends.
                    while(msgData.size()>=maxMsgSum)
                        msgData.remove(0);
                    msgData.add(map);
                    refreshAdapter();
                }else if(msg.what==Gift_ICON_SUC) {
                    GiftMessageData data=(GiftMessageData) msg.obj;
                    // Gifts A, B and C go to window1, window2 and window1. addMsg queues the gift
                    // first; show() does nothing while a window is already up, so the queued gift
                    // appears after the current one is dismissed.
                    if(dispatchIndex==1){
                    giftWindow1.addMsg(data);
                    giftWindow1.show();
                    dispatchIndex=2;}
                    else  if(dispatchIndex==2){
                        giftWindow2.addMsg(data);
                        giftWindow2.show();
                        dispatchIndex=1;
                    }
                }
            }
        };
        listView =new MsgListView(context);
        newMsgButton =new TextView(context);
        property=PROPERTY_PUBLIC;
        chatStyle=STYLE_HALFSCREEN;
        // The adapter is built over msgData itself, not over a copy.
        msgAdapter=new ChatMsgAdapter(context,msgData);
        listView.setAdapter(msgAdapter);
        this.context=context;
        this.listView.setDivider(null);

        RelativeLayout.LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams buttonParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.addRule(CENTER_IN_PARENT);
        buttonParams.setMargins(10,0,20,10);
        this.listView.setLayoutParams(params);
        this.newMsgButton.setText("新消息");
        this.newMsgButton.setPadding(20,10,20,10);
        this.newMsgButton.setBackgroundColor(Color.YELLOW);
        this.newMsgButton.setVisibility(INVISIBLE);
        this.newMsgButton.setGravity(Gravity.CENTER);

        this.newMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RNChatView.this.newMsgButton.setVisibility(INVISIBLE);
                // Scrolls to the last row on a tap and hides the button.
                RNChatView.this.listView.smoothScrollToPosition(RNChatView.this.msgData.size()-1);
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                     // Hides the button once the user has scrolled the last row into view.
                     if (RNChatView.this.listView.getLastVisiblePosition()==RNChatView.this.msgData.size()-1){
                         RNChatView.this.newMsgButton.setVisibility(INVISIBLE);
                     }
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into msgData. Only type 0 rows have
                // USER_1_ID, so other rows send the event with a null sid and no "data" field.
                Map<String,Object> map=RNChatView.this.msgData.get(position);
                String sid=(String) map.get(USER_1_ID);
                dispatchEvent("click",sid);
            }
        });
        this.addView(listView);
        this.addView(newMsgButton,buttonParams);
    }
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // When the window stops being visible, queued gifts are dropped and both pop-ups close, so
        // none stays on screen after the view is hidden.
        if(visibility!=View.VISIBLE){
            if(giftMsgs!=null)
            giftMsgs.clear();
            clearPopwindows();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Updates the list after an append and chooses between following the newest row and showing
     * the new-message button. It does nothing more with fewer than two rows.
     */
    public void refreshAdapter(){

        msgAdapter.notifyDataSetChanged();
        // Forces layout now so getLastVisiblePosition reflects the new data instead of the
        // previous frame.
        listView.layoutChildren();
        if(msgData.size()>1 ){
            int lastVisbPos=listView.getLastVisiblePosition();
            Map<String,Object> lastMsgMap=msgData.get(msgData.size()-1);
            int lastmsgtype=(int)lastMsgMap.get(MSG_TYPE);
            // The newest row counts as the user's own only if it is a type 0 chat whose sender id
            // equals the id RongIMClient reports for the current user.
            String currentUid= RongIMClient.getInstance().getCurrentUserId();
            String lastMsgUId=null;
            if(lastmsgtype==0){
                      lastMsgUId=(String) lastMsgMap.get(USER_1_ID);
                      if(!lastMsgUId.equals(currentUid))
                          lastMsgUId=null;}

            // With 10 rows and the last visible position at 8 (the previous last row), the list
            // follows to row 9. At position 5 the user is reading older rows, so the list stays
            // put and the button appears. Own messages always scroll.
            if(lastVisbPos==msgData.size()-2||lastMsgUId!=null){
                // Scrolls smoothly on API 17 and up; older versions jump with setSelection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    listView.smoothScrollToPosition(msgData.size()-1);
                }
                else{
                    listView.setSelection(msgData.size()-1);
                }
                newMsgButton.setVisibility(INVISIBLE);

            } else if(lastVisbPos<msgData.size()-2){
                newMsgButton.setVisibility(VISIBLE);
            }



        }
    }


    public List<Map<String,Object>> getMsgData(){
        return this.msgData;
    }

    public  void setRoomId(String roomid){
        this.roomid=roomid;
    }
    public String getRoomId(){
        return this.roomid;
    }
    public void setMaxMsg(Integer maxmsg){
        // An unset prop arrives as null and brings back the default.
        this.maxMsgSum=maxmsg!=null?maxmsg:100;
    }
    public int getMaxMsg(){
        return this.maxMsgSum;
    }

    /**
     * Full screen stacks rows from the bottom of the list; half screen stacks them from the top.
     * Both settings refresh the list afterwards.
     */
    public void setFullscreen(boolean fullscreen){
           if(fullscreen==false){
               this.chatStyle=STYLE_HALFSCREEN;
               this.listView.setStackFromBottom(false);
               refreshAdapter();
           }else {
               this.chatStyle=STYLE_FULLSCREEN;
               this.listView.setStackFromBottom(true);
               refreshAdapter();
           }
    }
    public int getStyle(){
        return chatStyle;
    }
    public int getProperty(){
        return property;
    }
    /**
     * Turning privacy on removes every row already held; turning it off keeps the list as it is.
     */
    public void setPrivacy(boolean privacy){
        if(privacy){
            property=PROPERTY_PRIVATE;
            msgData.clear();
        } else {
            property=PROPERTY_PUBLIC;
        }
        this.msgAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a type 0 chat row. The message is dropped without notice if "type" is missing, "from"
     * is missing, or "content" is missing or empty. "to" is optional and adds the USER_2 fields.
     */
    public void addMessage(ReadableMap msg){
        String type=null;
        if(msg.hasKey("type"))
        type=msg.getString("type");

        if(type==null)
            return;

        ReadableMap tempMap=null;
        //reading msg's from
        if(msg.hasKey("from"))
        tempMap=msg.getMap("from");
        if(tempMap==null)
            return;
        // uid is read as an int and stored as a string. Name defaults to the uid and flags default
        // to -1.
        String fromuid=String.valueOf(tempMap.getInt("uid"));
        String fromUname=fromuid;
        String fromUicon;
        int fromflags=-1;

        if(tempMap.hasKey("name"))
         fromUname=tempMap.getString("name");
        if(tempMap.hasKey("icon"))
        fromUicon=tempMap.getString("icon");

        if(tempMap.hasKey("flags")){
            fromflags=tempMap.getInt("flags");
        }
        // reading the content to determine if this iteams is ignored.
        String content=null;
        if(msg.hasKey("content"))
          content=msg.getString("content");
         if(content==null||content.equals(""))
             return;

        String touid=null;
        tempMap=null;
        if(msg.hasKey("to"))
        tempMap=msg.getMap("to");
        int msgtype=0;
        this.invalidate();
        Map<String,Object> singleMsg=new HashMap<>();
         if(tempMap!=null){
             touid=String.valueOf(tempMap.getInt("uid"));
             String toname=touid;
             int toflags=-1;
             if(tempMap.hasKey("name")){
                 toname=tempMap.getString("name");
             }
             if(tempMap.hasKey("flags")){
                 toflags=tempMap.getInt("flags");
             }
             singleMsg.put(USER_2_ID,touid);
             singleMsg.put(USER_2_NAME,toname);
             singleMsg.put(USER_2_FLAGS,toflags);
         }
        singleMsg.put(USER_1_NAME,fromUname);
        singleMsg.put(USER_1_ID,fromuid);
        singleMsg.put(USER_1_FLAGS,fromflags);
        singleMsg.put(MSG_TEXT,content);
        singleMsg.put(MSG_TYPE,msgtype);
        while(msgData.size()>=maxMsgSum)
            msgData.remove(0);
            msgData.add(singleMsg);
            refreshAdapter();
            // Logs the content after the row has been appended and the list refreshed.
            Log.d(TAG,"addMessage:"+msg.getString("content"));
    }


    /**
     * Queues a gift pop-up. It needs "from", "gift" and a non-zero price; otherwise it returns
     * with nothing shown. The icon is loaded first unless its URL is already cached, and the gift
     * is then handed to imageGotHandler.
     */
    public void addGift(ReadableMap msg){
        if(giftMsgUserIcons==null){
            giftMsgUserIcons=new LinkedHashMap<>();
        }
        String type=msg.getString("type");
        ReadableMap from=null;
        if(msg.hasKey("from"))
         from=msg.getMap("from");
        ReadableMap gift=null;
        if(msg.hasKey("gift"))
         gift=msg.getMap("gift");
        if(from==null||gift==null)
            return;
        String userId="";
        String userIcon="";
        String userName="";
        if(from.hasKey("id"))
          userId=from.getString("id");
        if(from.hasKey("icon"))
          userIcon=from.getString("icon");
        if(from.hasKey("name")){
            userName=from.getString("name");
        }else{
            // With no "name", the "uid" entry is read as a string for the display name.
            userName=from.getString("uid");
        }
        String currency="CNY";
        if(gift.hasKey("currency"))
            currency=gift.getString("currency");
        double price=0;
        if(gift.hasKey("price"))
           price=gift.getDouble("price");
        if(price==0)
            return;
        int showX=0;
        int showY=0;
        if(gift.hasKey("x"))
        showX=(int)gift.getDouble("x");
        if(gift.hasKey("y"))
        showY=(int)gift.getDouble("y");
        final GiftMessageData data=new GiftMessageData();
        data.userId=userId;
        data.userIcon=userIcon;
        data.userName=userName;
        data.currence=currency;
        data.price=price;
        // Coordinates come in dp and are stored in pixels: x=10 at density 2.0 gives 20 px.
        data.X=(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,showX);
        data.Y=(int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,showY);
        // A cached icon skips loading and goes straight to the handler.
        if(giftMsgUserIcons.containsKey(userIcon)){
            Message giftMsg=Message.obtain();
            giftMsg.what=Gift_ICON_SUC;
            giftMsg.obj=data;
            imageGotHandler.sendMessage(giftMsg);
        }else{
            // The loader is told to cache neither in memory nor on disk; giftMsgUserIcons is the
            // only cache used here.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(false)
                    .cacheInMemory(false).build();
            ImageLoader.getInstance().loadImage(userIcon,options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failed and cancelled loads go through onLoadingComplete with a null bitmap,
                    // so the gift is still shown, just without an icon.
                    onLoadingComplete(imageUri,view,null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Message giftMsg=Message.obtain();
                    giftMsg.what=Gift_ICON_SUC;
                    giftMsg.obj=data;
                    imageGotHandler.sendMessage(giftMsg);
                    // Only a real bitmap for the URL this gift asked for is cached.
                    if(loadedImage!=null&&data.userIcon.equals(imageUri)){
                        updateGiftUserIcon(imageUri,loadedImage);
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onLoadingComplete(imageUri,view,null);
                }
            });
        }


    }

    /**
     * Adds an icon only if its URL is new; an existing entry is not replaced. With 100 entries a
     * new URL first evicts the earliest inserted key, so the size stays at 100. It is
     * synchronized, as is obtainGiftUserIcon.
     */
    public synchronized void updateGiftUserIcon(String iconUrl,Bitmap icon){
        if(!giftMsgUserIcons.containsKey(iconUrl)){
            if(giftMsgUserIcons.size()+1>maxGiftMsgNum){
                Iterator<String> vit= giftMsgUserIcons.keySet().iterator();
                giftMsgUserIcons.remove(vit.next());
            }
            giftMsgUserIcons.put(iconUrl,icon);
        }
    }

    /**
     * Returns null for an unknown URL, and updateContent passes that null on to the
     * GiftEffectView.
     */
    public synchronized Bitmap obtainGiftUserIcon(String iconUrl){
        if(giftMsgUserIcons.containsKey(iconUrl)){
            return giftMsgUserIcons.get(iconUrl);
        }
        return null;
    }

    /**
     * Adds a type 1 notice row. No field is required: content defaults to empty and color to
     * "#27c08a".
     */
    public void addNotice(ReadableMap msg){
        Map<String,Object> singleMsg=new HashMap<>();
        String content="";
        if(msg.hasKey("content"))
            content=msg.getString("content");
        String color="#27c08a";
        if(msg.hasKey("color"))
          color=msg.getString("color");
        int msgtype=1;
        singleMsg.put(MSG_TYPE,msgtype);
        singleMsg.put(NOTICE_CONTENT,content);
        singleMsg.put(NOTICE_TEXT_COLOR,color);
        while(msgData.size()>=maxMsgSum)
            msgData.remove(0);
          msgData.add(singleMsg);
          refreshAdapter();
    }

    /**
     * Adds a type 2 join row. The "user" map must be present; name defaults to the uid and flags
     * to -1.
     */
    public void addJoinRoom(ReadableMap msg){
        ReadableMap user=msg.getMap("user");
        String uid=String.valueOf(user.getInt("uid"));
        String name=uid;
        if(user.hasKey("name"))
          name=user.getString("name");
        String iconurl;
        if(user.hasKey("icon"))
          iconurl=user.getString("icon");
        int flags=-1;
        if(user.hasKey("flags"))
          flags=user.getInt("flags");
        int msgtype=2;
        Map<String,Object> singleMsg=new HashMap<>();
        singleMsg.put(JOIN_USER_ID,uid);
        singleMsg.put(JOIN_USER_NAME,name);
        singleMsg.put(JOIN_USRE_Flag,flags);
        singleMsg.put(MSG_TYPE,msgtype);
        while(msgData.size()>=maxMsgSum)
            msgData.remove(0);
        msgData.add(singleMsg);
        refreshAdapter();
    }

    /**
     * Skips empty content and starts parsing. The row that gets shown is the type 3 map the
     * handler builds from the parsed span, so it can land after rows added later by other calls
     * while a gift image is still loading.
     */
    public void addHtml(ReadableMap msg){
        String  content="";
        int msgType=3;
        if(msg.hasKey("content")){
            content=msg.getString("content");
        }
        if(content.isEmpty())
            return;
        Map<String,Object> singleMsg=new HashMap<>();
        singleMsg.put(MSG_TYPE,msgType);
        singleMsg.put(HTML,content);
        parseXmlToSpan(content,msgData.size());
    }

    /**
     * Parses the content as one XML document and walks the children of its first node, so the
     * markup needs a root that wraps the span, user and gift elements. If the parser can't be
     * built or the text is not well-formed XML, the error is printed and no row appears.
     */
    private void parseXmlToSpan(String content,int position){
        DocumentBuilder builder=null;
        Document doc=null;
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        StringReader sr=new StringReader(content);
        InputSource is=new InputSource(sr);
        DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
        // 禁止DOCTYPE及外部实体，防止XXE
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
        } catch (ParserConfigurationException e) {
            // 解析器不支持该特性
        }
        try {builder= factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return; }
        try { doc=builder.parse(is);
        } catch (SAXException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return; }
        Node rootNode=doc.getFirstChild();
        final NodeList allNode=rootNode.getChildNodes();
        parseXmlNodes(allNode,ssb,0);
    }

    /**
     * Appends the elements from parseStartIndex on into ssb: span adds colored text, user adds an
     * optional badge plus a clickable name, and gift adds its name and then pauses the loop. Other
     * element names add nothing. For children span, gift, user, the first pass adds the span and
     * the gift name and returns; the image callback adds the picture, parses the user element and
     * posts the finished span.
     */
    private void parseXmlNodes(final NodeList allNode,final SpannableStringBuilder ssb,int parseStartIndex){
        for(int i=parseStartIndex;i<allNode.getLength();i++) {
            Node item = allNode.item(i);
            // Text (such as whitespace) between the tags is not an element and is skipped.
            if(!(item instanceof Element))
                continue;
            Element ele=(Element)item;
            String nodeName=item.getNodeName();
            String v;
            String color="";
            String uid;
            String name;
            int flags;
            // Where this element's text begins in ssb; each span set below starts from here.
            int start=ssb.length();
            if(nodeName.equals("span")){
                     if(ele.hasAttribute("color")){
                         color=ele.getAttribute("color");
                     }else{
                         // Default colors come from ChatMsgAdapter's constants.
                         color=ChatMsgAdapter.msgTextColor;
                     }
                     v=item.getTextContent();
                     ssb.append(v);
                     // Color.parseColor throws IllegalArgumentException for text it can't read, so
                     // color attributes must be forms such as #RRGGBB or a named color.
                     ssb.setSpan(new ForegroundColorSpan(Color.parseColor(color)),start,ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if(nodeName.equals("user")){
                      uid=ele.getAttribute("uid");
                      name=uid;
                      if(ele.hasAttribute("name"))
                          name=ele.getAttribute("name");
                      flags=-1;
                      String flagsText="-1";
                      if(ele.hasAttribute("flags"))
                          flagsText=ele.getAttribute("flags");
                      // Integer.valueOf throws NumberFormatException unless the flags attribute is
                      // a plain integer.
                      flags=Integer.valueOf(flagsText);
                      if(ele.hasAttribute("icon")){
                          String iconurl=ele.getAttribute("icon");
                      }
                      if(ele.hasAttribute("color")){
                        color=ele.getAttribute("color");
                      }else{
                        color=ChatMsgAdapter.normalMsgNameColor;
                      }
                      // The space is a one-character slot for the badge image. The owner bit is
                      // checked first, so a user with both the owner and manager bits gets the
                      // owner badge.
                      ssb.append(" ");
                      if((flags&ChatMsgAdapter.BT_CHATROOM_FLAG_OWNER)==ChatMsgAdapter.BT_CHATROOM_FLAG_OWNER)
                          ssb.setSpan(new ChatMsgAdapter.ImageAlignCenterSpan(context,R.drawable.roommaster),start,start+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                      else  if((flags&ChatMsgAdapter.BT_CHATROOM_FLAG_MANAGER)==ChatMsgAdapter.BT_CHATROOM_FLAG_MANAGER){
                          ssb.setSpan(new ChatMsgAdapter.ImageAlignCenterSpan(context,R.drawable.keeper),start,start+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                      }
                          ssb.append(name);
                          // The clickable name span runs from start, so it also covers the badge
                          // slot.
                          ssb.setSpan(new ChatMsgAdapter.ChatRoomNameClickSpan(uid,Color.parseColor(color)),start,ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              }else if(nodeName.equals("gift")){
                // The index of the next sibling, where parsing resumes once the image is settled.
                final int index=i+1;
                     String url=ele.getAttribute("imgLink");
                     name=ele.getAttribute("name");
                     int nameStart=ssb.length();
                     ssb.append(name);
                     ssb.setSpan(new ForegroundColorSpan(Color.parseColor(ChatMsgAdapter.giftNameColor)),nameStart,ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                     // 礼物图片加载完成后再继续解析剩余节点
                     ImageLoader.getInstance().loadImage( url,new ImageLoadingListener() {
                         @Override
                         public void onLoadingStarted(String imageUri, View view) {

                         }

                         @Override
                         public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                             parseXmlNodes(allNode,ssb,index);
                         }

                         @Override
                         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                             // The image span covers one appended space placed right after the
                             // gift name.
                             int start=ssb.length();
                             if(loadedImage==null)
                              ssb.append("");
                             ssb.append(" ");
                             ssb.setSpan(new ChatMsgAdapter.ImageAlignCenterSpan(context,loadedImage),start,ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                             // Resuming from the callback keeps the text in document order,
                             // because nothing after the gift was appended before the image.
                             parseXmlNodes(allNode,ssb,index);
                         }

                         @Override
                         public void onLoadingCancelled(String imageUri, View view) {
                             parseXmlNodes(allNode,ssb,index);
                         }
                     });
                     // Ends this pass; the rest of the nodes and the final post are left to the
                     // image callback, so the span is posted once per parse.
                     return;
              }

        }
        // Only the call that reaches the end of the list hands the span on. The handler then
        // appends it on the main looper as a type 3 row.
        imageGotHandler.obtainMessage(IMAGE_LOAD_SUCCESS,ssb).sendToTarget();
    }



    /**
     * Builds a map with the view id as "target", the command and an optional "data" string, and
     * sends it as an RNChatViewEvent through the UIManagerModule's event dispatcher. The view's
     * context must be a ReactContext, or the cast throws ClassCastException.
     */
    public void dispatchEvent(String cmd,String args) {
        WritableMap data = Arguments.createMap();
        data.putDouble("target", this.getId());
        data.putString("cmd", cmd);
        if (args != null)
            data.putString("data", args);
        Event e=new RNChatViewEvent(this.getId(),com.facebook.react.common.SystemClock.nanoTime(), data);
        ReactContext reactContext = (ReactContext) this.getContext();
        EventDispatcher eventDispatcher = reactContext
                .getNativeModule(UIManagerModule.class).getEventDispatcher();
        eventDispatcher.dispatchEvent(e);
    }
    /**
     * The override only calls super. Declaring it in this package makes the protected
     * layoutChildren callable from refreshAdapter.
     */
    class MsgListView extends ListView{
        public MsgListView(Context context){
            super(context);

        }
        @Override
        protected void layoutChildren() {
            super.layoutChildren();
        }
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }



    /**
     * Converts a value in the given unit to pixels using the display metrics: 50 dip at density
     * 3.0 gives 150 px.
     */
    public float getRawSize(int unit,float value){
        Resources res=getResources();
       return TypedValue.applyDimension(unit,value,res.getDisplayMetrics());
    }

    /**
     *清空两个礼物弹窗的消息队列并关闭它们。
     */

   public void clearPopwindows(){
       // Each queue is emptied before its dismiss, so the dismiss listener finds no messages and
       // doesn't reopen the window.
       giftWindow1.msgList.clear();
       giftWindow1.dismiss();
       giftWindow2.msgList.clear();
       giftWindow2.dismiss();
   }

   /**
    * Shows the head of its queue for popWShowDuration (1000 ms). The timer removes the head and
    * dismisses the window, and the dismiss listener then shows the next gift or marks the window
    * idle. The window is placed at the head gift's X,Y, moved down by its index.
    */
   class GiftPopWindow extends PopupWindow{
       public  boolean showing;
       public View contentView=null;
       private int x=0;
       private int y=0;
       private long popWShowDuration=1000;
       private int index=-1;
       private List<GiftMessageData> msgList=new ArrayList<>();
       private GiftEffectView giftEffectView;
       private CountDownTimer timer;
       public GiftPopWindow(int index, Context context) {
           super( context);
           this.index=index;

           contentView = LayoutInflater.from(context).inflate(R.layout.gift_special_effects,null);
           setContentView(contentView);
           setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
           setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
           setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
           setAnimationStyle(R.style.GiftPopWindowAnimation);
           giftEffectView=(GiftEffectView) contentView.findViewById(R.id.gift_view);
           // Interval and duration are equal, so onTick does nothing here and only onFinish
           // matters.
           timer=new CountDownTimer(popWShowDuration,popWShowDuration){

               @Override
               public void onTick(long millisUntilFinished) {

               }

               @Override
               public void onFinish() {

                   // The head is removed before dismissing so the listener sees whether another
                   // gift is waiting.
                   msgList.remove(0);
                   dismiss();


               }
           };


           setOnDismissListener(new OnDismissListener() {
               @Override
               public void onDismiss() {
                   timer.cancel();
                   if(msgList.size()==0){
                       // Only the second window (index 1) resets dispatchIndex, so the next gift
                       // starts again on giftWindow1.
                       if(index==1)
                         dispatchIndex=1;
                       showing=false;
                   }else{
                       show();
                  }
               }
           });

       }
       public  void show(){
           // A window that is already up keeps its current gift; new entries wait in the queue for
           // the dismiss cycle.
           if(isShowing())
               return ;
           updateContent();
           int height=(int) getRawSize(TypedValue.COMPLEX_UNIT_DIP,50);
           // For index 1 at density 2.0, height is 100 px and the window is placed 200 px below
           // the gift's Y.
           showAtLocation(RNChatView.this, Gravity.NO_GRAVITY,x, y+index*2*height);
           timer.start();
       }
       public void addMsg(GiftMessageData data){
        // When the queue is full, the newest entry is replaced rather than the head being shown:
        // with a cap of 100, the entry at index 99 is dropped before the new one is appended.
        if(msgList.size()==maxMsgSum)
            msgList.remove(maxMsgSum-1);
        msgList.add(data);
       }
       private void updateContent(){
           // Reads the head, so show() must only run with a non-empty queue. The handler adds
           // before it shows, and the dismiss listener shows only when entries remain.
           GiftMessageData data =msgList.get(0);
           giftEffectView.setUserIcon(obtainGiftUserIcon(data.userIcon));
           giftEffectView.setUserName(data.userName);
           giftEffectView.setMoneyCurrency(data.currence);
           giftEffectView.setPrice(data.price);
           giftEffectView.invalidate();
           x=data.X;
           y=data.Y;
       }
   }

}
