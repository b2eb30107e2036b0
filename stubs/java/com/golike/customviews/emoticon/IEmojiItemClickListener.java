// Stands in for the golike chat-views library's emoji click listener.
package com.golike.customviews.emoticon;

public interface IEmojiItemClickListener {
    void onEmojiClick(String emoid);

    void onDeleteClick();
}
