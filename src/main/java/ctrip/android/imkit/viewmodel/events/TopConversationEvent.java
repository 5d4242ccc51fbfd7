/*
 * Holds a conversation id and the isTop flag, both assigned in the constructor.
 */
package ctrip.android.imkit.viewmodel.events;

/**
 * 置顶会话事件
 *
 */
public class TopConversationEvent {

    public boolean isTop;

    public String id;

    public TopConversationEvent(String id, boolean istop) {
        super();
        this.id = id;
        this.isTop = istop;
    }
}
