/*
 * Prints log messages to standard output. The produce method masks the message through DataMask,
 * stamps its send time, and prints its text. Instances are obtained by name through the base class
 * getProducer, using a factory that builds a ConsoleProducer from a ProducerData that holds the
 * auto-flush flag.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.util.DataMask;

public class ConsoleProducer extends AbstractProducer {
    /**
     * Factory to construct ConsoleProducer.
     */
    private static final ProducerFactory FACTORY = new ConsoleProducerFactory();

    private final boolean autoFlush;

    /**
     * Create a new producer.
     *
     * @param name The producer name.
     * @param autoFlush true if the output stream should be flushed after writing to it; false otherwise.
     */
    public ConsoleProducer(final String name, final boolean autoFlush) {
        super(name);
        this.autoFlush = autoFlush;
    }

    public static ConsoleProducer getConsoleProducer() {
        return (ConsoleProducer) getProducer("ConsoleProducer", FACTORY, new ProducerData(true));
    }

    @Override
    protected void send(byte[] data) {

    }

    @Override
    protected void send(byte[] key, byte[] value) {

    }

    @Override
    public void produce(Message message) {
        // Masking runs before printing, so the printed text is the masked form of the message.
        DataMask.dataMasking(message);
        message.setSendTime(SysDate.currentTime());
        System.out.println(message.toString());
    }

    private static class ProducerData {
        private final boolean autoFlush;

        public ProducerData(boolean autoFlush) {
            this.autoFlush = autoFlush;
        }
    }

    /**
     * Turns the ProducerData handed to getProducer into a new ConsoleProducer that carries the
     * same name and auto-flush flag.
     */
    private static class ConsoleProducerFactory implements ProducerFactory<ConsoleProducer,ProducerData> {
        @Override
        public ConsoleProducer createProducer(String name, ProducerData data) {
            return new ConsoleProducer(name, data.autoFlush);
        }
    }
}
