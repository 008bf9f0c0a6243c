/*
 * Publishes raw byte payloads to one Kafka topic through the older kafka.javaapi producer API.
 * getKafkaProducer hands a factory and a ProducerData (topic plus user properties) to the base
 * class getProducer. The constructor merges defaults with the user properties, prepares the snappy
 * directory, and creates the client. The send methods publish to the topic, and releaseSub closes
 * the client.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.util.Strings;

import java.io.File;
import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

public class KafkaProducer extends AbstractProducer {

    /**
     * Factory to construct KafkaProducer.
     */
    private static final ProducerFactory FACTORY = new KafkaProducerFactory();

    public static final String DEFAULT_TIMEOUT_MILLIS = "30000";

    private Producer<byte[], byte[]> producer = null;

    private final String topic;

    public KafkaProducer(final String name, final String topic, final Properties properties) {
        super(name);

        this.topic = topic;

        // The defaults select an asynchronous producer with the default byte encoder and snappy
        // compression. They also set no retries and leader-only acknowledgement. Caller properties
        // copied in afterwards replace any of these keys.
        final Properties config = new Properties();
        config.setProperty("serializer.class", "kafka.serializer.DefaultEncoder");
        config.setProperty("producer.type", "async");
        config.setProperty("compression.codec", "snappy");
        config.setProperty("send.buffer.bytes", "204800");
        config.setProperty("queue.buffering.max.ms", "100");
        config.setProperty("queue.buffering.max.messages", "5000");
        config.setProperty("batch.num.messages", "200");
        config.setProperty("message.send.max.retries", "0");
        config.setProperty("request.required.acks", "1");
        // set user defined properties
        for (String key : properties.stringPropertyNames()) {
            config.setProperty(key, properties.getProperty(key));
        }
        // prepare snappy library
        String compressionCodec = config.getProperty("compression.codec");
        // When compression.codec is snappy, a libsnappy directory under the user home is created.
        // The JVM-wide org.xerial.snappy.tempdir property is set to it. This is skipped when
        // user.home is blank.
        if ("snappy".equalsIgnoreCase(compressionCodec)) {
            final String userHome = System.getProperty("user.home");
            if (Strings.isNotBlank(userHome)) {
                File file = new File(userHome + "/libsnappy");
                if (!file.exists()) {
                    file.mkdir();
                }
                System.setProperty("org.xerial.snappy.tempdir", userHome + "/libsnappy");
            }
        }

        // request.timeout.ms defaults to 30000 and is parsed as an int. A non-numeric value throws
        // NumberFormatException out of the constructor.
        int timeoutMillis = Integer.parseInt(config.getProperty("request.timeout.ms", DEFAULT_TIMEOUT_MILLIS));
        config.setProperty("request.timeout.ms", String.valueOf(timeoutMillis));

        producer = new Producer<byte[], byte[]>(new ProducerConfig(config));
        Logger.info("Kafka properties: {}", config);
    }

    /**
     * Unlike KafkaClientProducer, this leaves the thread's context class loader unchanged while
     * the producer is created.
     */
    public static KafkaProducer getKafkaProducer(final String name, final String topic, final Properties config) {
        return (KafkaProducer) AbstractProducer.getProducer(name, FACTORY, new ProducerData(topic, config));
    }

    @Override
    public void releaseSub() {
        if (producer != null) {
            producer.close();
        }
    }

    /**
     * Sends an unkeyed message. Any exception is discarded, so a failed send is silent to the
     * caller.
     */
    @Override
    public void send(byte[] b) {
        try {
            if (producer != null) {
                producer.send(new KeyedMessage<byte[], byte[]>(topic, b));
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Sends a keyed message so the key can drive partition choice. Exceptions are discarded as in
     * the unkeyed send.
     */
    @Override
    public void send(byte[] key, byte[] value) {
        try {
            if (producer != null) {
                producer.send(new KeyedMessage<byte[], byte[]>(topic, key, value));
            }
        } catch (final Exception ex) {
        }
    }

    private static class ProducerData {
        private final String topic;
        private final Properties properties;

        public ProducerData(String topic, Properties properties) {
            this.topic = topic;
            this.properties = properties;
        }
    }

    /**
     * Builds a KafkaProducer from the topic and properties carried in ProducerData.
     */
    private static class KafkaProducerFactory implements ProducerFactory<KafkaProducer, ProducerData> {
        @Override
        public KafkaProducer createProducer(String name, ProducerData data) {
            return new KafkaProducer(name, data.topic, data.properties);
        }
    }
}
