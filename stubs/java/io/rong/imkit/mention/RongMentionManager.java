// Stand-in for the RongCloud IM kit's mention manager: "@" typed in a group conversation's input
// asks the listener for a member, and mentionMember puts "@name " into that input (after that "@").
package io.rong.imkit.mention;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager instance = new RongMentionManager();
    private IMentionedInputListener listener;
    private EditText input;

    public static RongMentionManager getInstance() { return instance; }

    public void setMentionedInputListener(IMentionedInputListener listener) { this.listener = listener; }

    /** The conversation screen's input: "@" typed there in a group conversation asks the listener. */
    public void setInput(final EditText editText, final Conversation.ConversationType type, final String targetId) {
        input = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && type == Conversation.ConversationType.GROUP && listener != null) {
                    listener.onMentionedInput(type, targetId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    public void mentionMember(UserInfo userInfo) {
        if (input != null && userInfo != null) {
            int at = Math.max(input.getSelectionStart(), 0);
            boolean typed = at > 0 && input.getText().charAt(at - 1) == '@';
            input.getText().insert(at, (typed ? "" : "@") + userInfo.getName() + " ");
        }
    }
}
