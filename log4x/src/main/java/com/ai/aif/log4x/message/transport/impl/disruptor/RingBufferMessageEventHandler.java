/*
 * Hands each ring buffer event's message to a transport client, empties the slot, and periodically
 * reports its sequence back to the disruptor.
 */
package com.ai.aif.log4x.message.transport.impl.disruptor;

import com.ai.aif.log4x.client.TransportClient;
import com.lmax.disruptor.Sequence;
import com.lmax.disruptor.SequenceReportingEventHandler;

public class RingBufferMessageEventHandler implements SequenceReportingEventHandler<RingBufferMessageEvent> {

    private TransportClient transporter;
    private static final int NOTIFY_PROGRESS_THRESHOLD = 50;
    private Sequence sequenceCallback;
    private int counter;

    public RingBufferMessageEventHandler(TransportClient transporter) {
        this.transporter = transporter;
    }

    /**
     * onEvent reads this Sequence once the counter passes the threshold, so it must be set before
     * then.
     */
    public void setSequenceCallback(Sequence sequenceCallback) {
        this.sequenceCallback = sequenceCallback;
    }

    @Override
    public void onEvent(RingBufferMessageEvent event, long sequence, boolean endOfBatch) throws Exception {
        event.setEndOfBatch(endOfBatch);
        transporter.unload(event.getMessage());
        // Clearing runs only after unload has taken the message.
        event.clear();
        // Report progress back to the ring buffer periodically so its slots can be reused before the batch ends
        if (++counter > NOTIFY_PROGRESS_THRESHOLD) {
            sequenceCallback.set(sequence);
            // Because the check is strictly greater than 50, the sequence is reported on every
            // 51st event.
            counter = 0;
        }
    }
}
