/*
 * Declares the text, media and voice-sending actions of a chat screen.
 */
package com.lantevex.www.rnimchat.ui;

public interface IChatView {
    void startSendVoice();
    void endSendVoice();
    void sendText();
    void sendImage();
    void sendFile();
    void sendPhoto();
}
