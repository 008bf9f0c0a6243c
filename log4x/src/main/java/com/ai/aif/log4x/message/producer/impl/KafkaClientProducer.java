/*
 * Publishes raw byte payloads to one Kafka topic with the Java Kafka client. getKafkaProducer
 * passes a factory and a ProducerData (topic plus user properties) to the base class getProducer,
 * and the factory builds the instance. The constructor optionally prepares security login, builds
 * the client configuration, and creates the client. The send methods then publish to the topic,
 * and releaseSub closes the client.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.producer.AbstractProducer;
import com.ai.aif.log4x.message.producer.ProducerFactory;
import com.ai.aif.log4x.security.SecurityUtils;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;

public class KafkaClientProducer extends AbstractProducer {

    /**
     * Factory to construct KafkaClientProducer.
     */
    private static final ProducerFactory FACTORY = new KafkaProducerFactory();

    public static final String DEFAULT_TIMEOUT_MILLIS = "30000";

    private Producer<byte[], byte[]> producer = null;

    private final String topic;

    public KafkaClientProducer(final String name, final String topic, final Properties properties) {
        super(name);

        // When security authentication is enabled, the Kerberos configuration and keytab paths are
        // built by joining the configured security directory and file names with the platform
        // separator. A failure to prepare them aborts construction with a RuntimeException.
        Configuration configuration = Log4xManager.config();
        if (configuration.useSecurityAuth()) {
            try {
                String krbPath = configuration.securityFileDir() + File.separator + configuration.krbConfFile();
                String userKeytabFilePath = configuration.securityFileDir() + File.separator + configuration.userKeytabFile();
                SecurityUtils.securityPrepare(krbPath, configuration.userPrincipal(), userKeytabFilePath);
            } catch (IOException e) {
                throw new RuntimeException("Kafka securityPrepare failed", e);
            }
        }

        this.topic = topic;

        // Built-in defaults are set first and the caller's properties are copied over them
        // afterwards, so any key the caller supplies replaces the default. For example, passing
        // acks=all overrides acks=1.
        final Properties config = new Properties();
        config.setProperty("key.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        config.setProperty("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
        config.setProperty("compression.type", "snappy");
        config.setProperty("buffer.memory", "33554432");
        config.setProperty("batch.size", "8192");
        config.setProperty("linger.ms", "100");
        config.setProperty("retries", "0");
        config.setProperty("acks", "1");
        // set user defined properties
        for (String key : properties.stringPropertyNames()) {
            config.setProperty(key, properties.getProperty(key));
        }
        // prepare snappy library
        String compressionType = config.getProperty("compression.type");
        // When snappy compression is in effect (the default, unless a user property changes
        // compression.type), a libsnappy directory under the user home is created. The JVM-wide
        // org.xerial.snappy.tempdir property is pointed at it so the native library is extracted
        // there. Nothing happens when user.home is blank, and mkdir creates only that single
        // directory level.
        if ("snappy".equalsIgnoreCase(compressionType)) {
            final String userHome = System.getProperty("user.home");
            if (Strings.isNotBlank(userHome)) {
                File file = new File(userHome + "/libsnappy");
                if (!file.exists()) {
                    file.mkdir();
                }
                System.setProperty("org.xerial.snappy.tempdir", userHome + "/libsnappy");
            }
        }
        // A client.id is set only when the server name does not start with DEFAULT. For example,
        // server app01 and producer name trace give client.id app01-trace.
        if(!RuntimeUtils.getCurrServerName().startsWith("DEFAULT")){
            config.setProperty("client.id", RuntimeUtils.getCurrServerName() + "-" + name);
        }
        // timeout.ms defaults to 30000 and is parsed as an int before being written back. A
        // non-numeric value throws NumberFormatException out of the constructor.
        int timeoutMillis = Integer.parseInt(config.getProperty("timeout.ms", DEFAULT_TIMEOUT_MILLIS));
        config.setProperty("timeout.ms", String.valueOf(timeoutMillis));
        producer = new org.apache.kafka.clients.producer.KafkaProducer<byte[], byte[]>(config);

        Logger.info("Kafka properties: {}", config);
    }

    public static KafkaClientProducer getKafkaProducer(final String name, final String topic, final Properties config) {
        // The thread's context class loader is cleared while the producer is created and is
        // restored in the finally block, even when creation throws. As a result, the Kafka
        // client's class lookups during construction do not go through the caller's context
        // loader.
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(null);
        try {
            return (KafkaClientProducer) AbstractProducer.getProducer(name, FACTORY, new ProducerData(topic, config));
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }

    /**
     * Closes the Kafka client if one was created.
     */
    @Override
    public void releaseSub() {
        if (producer != null) {
            producer.close();
        }
    }

    /**
     * Sends the payload as a record with no key. The returned future is not awaited, and any
     * exception is discarded, so the caller is never told whether the send succeeded.
     */
    @Override
    public void send(byte[] b) {
        try {
            if (producer != null) {
                producer.send(new ProducerRecord<byte[], byte[]>(topic, b));
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Sends a keyed record. Kafka uses the key to choose the partition, and failures are discarded
     * the same way as in the unkeyed send.
     */
    @Override
    public void send(byte[] key, byte[] value) {
        try {
            if (producer != null) {
                producer.send(new ProducerRecord<byte[], byte[]>(topic, key, value));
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
     * Builds a KafkaClientProducer from the topic and properties carried in ProducerData.
     */
    private static class KafkaProducerFactory implements ProducerFactory<KafkaClientProducer, ProducerData> {
        @Override
        public KafkaClientProducer createProducer(String name, ProducerData data) {
            return new KafkaClientProducer(name, data.topic, data.properties);
        }
    }
}
