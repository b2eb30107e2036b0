// Stands in for the golike chat-views library's ChatViewManger: init loads the emoji set that EmotionExtension shows.
package com.golike.customviews;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChatViewManger {
    static final List<String> emojis = new ArrayList<>();

    public static void init(Context context) {
        synchronized (emojis) {
            if (!emojis.isEmpty()) return;
            for (int cp = 0x1F600; cp <= 0x1F64F; cp++) emojis.add(new String(Character.toChars(cp)));
        }
    }
}
