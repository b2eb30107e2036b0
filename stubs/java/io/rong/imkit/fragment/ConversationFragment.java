// Stand-in for the RongCloud IM kit's conversation fragment: the messages of the activity's
// rong:// conversation, each drawn by its registered template under its sender's name (in a group,
// the member's group nickname), and an input bar that sends text. Taps go to the conversation behavior listener first.
// A chat room's screen is in the room while it is open.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider.MessageProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private ConversationType type;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        Uri uri = getActivity().getIntent().getData();
        if (uri != null) {
            type = ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
            targetId = uri.getQueryParameter("targetId");
        }
        if (type == ConversationType.CHATROOM) RongIMClient.getInstance().joinChatRoom(targetId, 10, QUIET);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        adapter = new BaseAdapter() {
            public int getCount() { return messages.size(); }
            public Object getItem(int position) { return messages.get(position); }
            public long getItemId(int position) { return messages.get(position).getMessageId(); }
            public View getView(int position, View convertView, ViewGroup parent) { return row(context, position, parent); }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = messages.get(position);
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                MessageProvider provider = RongIM.getInstance().getMessageTemplate(message.getContent().getClass());
                if ((listener == null || !listener.onMessageClick(context, view, message)) && provider != null) {
                    provider.onItemClick(view, position, message.getContent(), UIMessage.obtain(message));
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        // A bare text box and Send button stand in for the kit's input bar, so no emoji, voice or
        // extension plugins appear.
        RongMentionManager.getInstance().setInput(input, type, targetId);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input.getText().length() == 0) return;
                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(input.getText().toString())),
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                input.setText("");
                                reload();
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (type == ConversationType.CHATROOM) RongIMClient.getInstance().quitChatRoom(targetId, QUIET);
    }

    /** The screen joins its chat room when it opens and quits it when it closes, telling nobody. */
    private static final RongIMClient.OperationCallback QUIET = new RongIMClient.OperationCallback() {
        public void onSuccess() {}
        public void onError(RongIMClient.ErrorCode errorCode) {}
    };

    private void reload() {
        if (type == null) return;
        // Only the latest 50 messages are shown, reloaded on resume and after a local send.
        // Incoming messages do not refresh the list as they do in the kit.
        RongIMClient.getInstance().getLatestMessages(type, targetId, 50, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> list) {
                messages.clear();
                messages.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The sender's name (a tap on it is a portrait tap) when the template shows portraits, then the template's view. */
    private View row(final Context context, int position, ViewGroup parent) {
        Message message = messages.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        MessageProvider provider = RongIM.getInstance().getMessageTemplate(message.getContent().getClass());
        if (provider == null) {
            TextView unknown = new TextView(context);
            unknown.setText("[?]");
            row.addView(unknown);
            return row;
        }
        if (provider.getClass().getAnnotation(ProviderTag.class).showPortrait()) {
            final String sender = message.getSenderUserId();
            UserInfo known = RongIM.getInstance().getUserInfo(sender);
            final UserInfo user = known != null ? known : new UserInfo(sender, sender, null);
            GroupUserInfo member = type == ConversationType.GROUP ? RongIM.getInstance().getGroupUserInfo(targetId, sender) : null;
            // The sender appears as a text name, where the kit shows a portrait image.
            TextView portrait = new TextView(context);
            portrait.setText(member != null ? member.getNickname() : user.getName());
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                    if (listener != null) listener.onUserPortraitClick(context, type, user);
                }
            });
            row.addView(portrait);
        }
        View view = provider.newView(context, row);
        provider.bindView(view, position, message.getContent(), UIMessage.obtain(message));
        row.addView(view);
        return row;
    }
}
