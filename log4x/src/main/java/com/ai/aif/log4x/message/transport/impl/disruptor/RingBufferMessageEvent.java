/*
 * Mutable slot object preallocated in a Disruptor ring buffer: the message is set into it, read
 * back out, and clear empties it for reuse.
 */
package com.ai.aif.log4x.message.transport.impl.disruptor;

import com.ai.aif.log4x.message.format.Message;
import com.lmax.disruptor.EventFactory;

/**
 * 环形缓冲区中的一个槽位，持有一条待输出的消息
 */
public class RingBufferMessageEvent {

    /**
     * The Disruptor calls this to prefill every slot; the same objects are then reused.
     */
    public static final EventFactory<RingBufferMessageEvent> EVENT_FACTORY = new EventFactory<RingBufferMessageEvent>() {
        @Override
        public RingBufferMessageEvent newInstance() {
            return new RingBufferMessageEvent();
        }
    };

    private Message message;
    /**
     * Reset to false by clear along with the message.
     */
    private boolean endOfBatch;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setEndOfBatch(boolean endOfBatch) {
        this.endOfBatch = endOfBatch;
    }

    /**
     * Drops the message so the slot holds no reference once it is written.
     */
    public void clear() {
        message = null;
        endOfBatch = false;
    }
}
