// Stand-in for the RongCloud IM SDK's message body base class.
package io.rong.imlib.model;

public abstract class MessageContent {
}
