package common.debug.model;

import message.content.BubbleMessageInfo;

/**
 * Debug choices for a chat session: the bubble that its messages show.
 */
public class DebugInfo {
    private final BubbleMessageInfo bubble;

    public DebugInfo(BubbleMessageInfo bubble) {
        this.bubble = bubble;
    }

    public BubbleMessageInfo getBubble() {
        return bubble;
    }
}
