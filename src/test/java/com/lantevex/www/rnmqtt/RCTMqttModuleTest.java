/*
 * Tests RCTMqttModule's message store through its promise-based React methods. await runs a call
 * with a PromiseImpl that captures the resolved value and turns a rejection into a failed test, so
 * each helper reads its result synchronously; a promise settled after the call returns would leave
 * the helper with null. Topics take the form /im/type/target, and the tests check unread counts
 * per type, conversation summaries, paged message lists, replacement on the sys group and
 * de-duplication by message uid.
 */
package com.lantevex.www.rnmqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lantevex.www.btrn_android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RCTMqttModuleTest {
    private RCTMqttModule mqtt;

    @Before
    public void setUp() {
        Host.start();
        mqtt = Host.module(RCTMqttModule.class);
    }

    private static Object await(Consumer<PromiseImpl> call) {
        Object[] out = new Object[1];
        // A resolve with no arguments yields null; a reject throws an AssertionError carrying the
        // first argument.
        call.accept(new PromiseImpl(a -> out[0] = a.length > 0 ? a[0] : null, a -> { throw new AssertionError(a[0]); }));
        return out[0];
    }

    /**
     * Every message gets the same timestamp; the return value is the id the store resolves with, 0
     * when nothing was added.
     */
    private int add(String topic, String uid, int sender, String content) {
        WritableMap m = Arguments.createMap();
        m.putString("uid", uid);
        m.putString("type", "text");
        m.putDouble("ts", 1700000000);
        m.putInt("snduid", sender);
        m.putString("content", content);
        // Casting to Number accepts whichever boxed numeric type the promise resolved with.
        return ((Number) await(p -> mqtt.addMessage(topic, m, p))).intValue();
    }

    private static ReadableArray types(String... types) {
        WritableArray a = Arguments.createArray();
        for (String t : types) a.pushString(t);
        return a;
    }

    private int unread(String... t) {
        // Sums unread over the given types; with no types the sum is 0.
        return ((Number) await(p -> mqtt.getUnreadCount(types(t), p))).intValue();
    }

    private ReadableArray conversations(String... t) {
        return (ReadableArray) await(p -> mqtt.getConversations(types(t), p));
    }

    private ReadableArray messages(String type, String target, int offset, int count) {
        return (ReadableArray) await(p -> mqtt.getMessages(type, target, offset, count, p));
    }

    @Test
    public void addMessageCountsUnreadUntilCleared() {
        assertTrue(add("/im/u1/42", "m1", 7, "hi") > 0);
        add("/im/u1/42", "m2", 7, "there");
        add("/im/g1/9", "m3", 8, "all");
        // Two messages in /im/u1/42 count 2 for u1, and the g1 message brings u1 plus g1 to 3.
        assertEquals(2, unread("u1"));
        assertEquals(3, unread("u1", "g1"));
        ReadableMap conv = conversations("u1").getMap(0);
        assertEquals("42", conv.getString("target"));
        // lastmsg is the newest content, and unread is counted per conversation.
        assertEquals("there", conv.getString("lastmsg"));
        assertEquals(2, conv.getInt("unread"));
        mqtt.clearUnread("u1", "42");
        assertEquals(0, unread("u1"));
        assertEquals(0, unread());
    }

    @Test
    public void removeConversationHidesIt() {
        add("/im/u2/42", "m1", 7, "hi");
        add("/im/u2/43", "m2", 8, "yo");
        mqtt.removeConversation("u2", "42");
        ReadableArray left = conversations("u2");
        assertEquals(1, left.size());
        assertEquals("43", left.getMap(0).getString("target"));
        assertEquals(1, unread("u2"));
        // Asked for no types, the list is empty even though u2 still has a conversation.
        assertEquals(0, conversations().size());
    }

    @Test
    public void messagesNewestFirstThenUpdatedRemovedCleared() {
        int first = add("/im/u3/42", "m1", 7, "one");
        add("/im/u3/42", "m2", 7, "two");
        int third = add("/im/u3/42", "m3", 7, "three");
        // Messages come newest first (three, two, one), so offset 1 with count 2 gives two and
        // then one.
        ReadableArray page = messages("u3", "42", 1, 2);
        assertEquals(2, page.size());
        assertEquals("two", page.getMap(0).getString("content"));
        assertEquals("one", page.getMap(1).getString("content"));
        WritableMap change = Arguments.createMap();
        change.putString("content", "uno");
        change.putString("extra", "{}");
        mqtt.updateMessage("u3", "42", first, change);
        // Offset 2 with count 1 is the oldest message, now changed to "uno".
        assertEquals("uno", messages("u3", "42", 2, 1).getMap(0).getString("content"));
        mqtt.removeMessage("u3", "42", third);
        // With the third message removed, m2 is the newest.
        assertEquals("m2", messages("u3", "42", 0, 10).getMap(0).getString("uid"));
        mqtt.clearMessages("u3", "42");
        assertEquals(0, messages("u3", "42", 0, 10).size());
        // Clearing the messages also leaves no unread count for u3.
        assertEquals(0, unread("u3"));
    }

    @Test
    public void repeatOnSysGroupReplacesTheSendersMessage() {
        // On the sys group a second message from the same sender replaces the first, so sender 5
        // keeps only "join again?" and two rows remain, the newest "me too" first.
        add("/im/sys/group", "g1", 5, "join?");
        add("/im/sys/group", "g2", 5, "join again?");
        add("/im/sys/group", "g3", 6, "me too");
        ReadableArray all = messages("sys", "group", 0, 10);
        assertEquals(2, all.size());
        assertEquals("me too", all.getMap(0).getString("content"));
        assertEquals("join again?", all.getMap(1).getString("content"));
        assertEquals(2, unread("sys"));
    }

    @Test
    public void targetWithAHyphenGetsItsOwnMessages() {
        // The hyphen stays part of the target, so the message is stored under "team-42".
        assertTrue(add("/im/g4/team-42", "m1", 7, "hi") > 0);
        assertEquals("hi", messages("g4", "team-42", 0, 10).getMap(0).getString("content"));
        assertEquals(1, unread("g4"));
    }

    @Test
    public void aRedeliveredMessageIsStoredAndCountedOnce() {
        add("/im/u5/42", "m1", 7, "hi");
        add("/im/u5/42", "m2", 7, "there");
        // Adding m1 again returns 0: no third row, unread stays 2, and lastmsg stays "there".
        assertEquals(0, add("/im/u5/42", "m1", 7, "hi"));
        assertEquals(2, messages("u5", "42", 0, 10).size());
        assertEquals(2, unread("u5"));
        assertEquals("there", conversations("u5").getMap(0).getString("lastmsg"));
    }
}
