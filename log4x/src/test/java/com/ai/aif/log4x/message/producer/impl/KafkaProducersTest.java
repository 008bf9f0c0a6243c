/*
 * Starts ZooKeeper and one Kafka broker on loopback inside this JVM, once per class. It then sends
 * traces and logs through log4x's Kafka producers, both the client and the Scala API, and reads
 * them back with a KafkaConsumer. Each round trip creates topics under its own prefix, so no
 * earlier record can be read back. The Kerberos test checks that a missing keytab stops a producer
 * from being built, with the context class loader left as it was. With the keytab present, a JAAS
 * file and the krb5 property are set up; it clears both afterwards.
 */
package com.ai.aif.log4x.message.producer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import kafka.server.KafkaServerStartable;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both producer APIs against a real broker started in this JVM, and the Kerberos preparation.
 */
public class KafkaProducersTest {

    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();

    /**
     * The broker's host:port, set once in startBroker and used by every producer and consumer
     * below.
     */
    private static String broker;

    @BeforeClass
    public static void startBroker() throws Exception {
        // Port 0 lets the system choose a free port for ZooKeeper; 10 caps its client connections.
        ServerCnxnFactory zk = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10);
        zk.startup(new ZooKeeperServer(TMP.newFolder(), TMP.newFolder(), 500));
        // Binding port 0 and closing the socket gives a free port number, which the broker
        // listener is then told to use.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            broker = "127.0.0.1:" + socket.getLocalPort();
        }
        Properties props = new Properties();
        props.put("zookeeper.connect", "127.0.0.1:" + zk.getLocalPort());
        props.put("listeners", "PLAINTEXT://" + broker);
        props.put("log.dirs", TMP.newFolder().getPath());
        props.put("auto.create.topics.enable", "true");
        // With only one broker, the offsets topic cannot have Kafka's default replication factor
        // of 3.
        props.put("offsets.topic.replication.factor", "1");
        KafkaServerStartable.fromProps(props).startup();
    }

    @Test
    public void traceAndLogArriveThroughClientApi() throws Exception {
        roundTrip("c", "", false);
        // The settings come after partitioningByKey: false in the configuration text, so the keyed
        // rounds depend on the later key taking effect.
        roundTrip("ck", "partitioningByKey: true\n", true);
    }

    @Test
    public void traceAndLogArriveThroughScalaApi() throws Exception {
        roundTrip("s", "producerApi: Scala\n", false);
        roundTrip("sk", "producerApi: Scala\npartitioningByKey: true\n", true);
    }

    /**
     * Sends a trace with a log inside it through the client; both arrive on their topics, the
     * trace keyed by its traceId when keyed. The topics exist beforehand, as in production: the
     * Scala API, with no retries by default, drops what it sends to a topic still without a leader.
     */
    private static void roundTrip(String prefix, String settings, boolean keyed) throws Exception {
        Properties admin = new Properties();
        admin.put("bootstrap.servers", broker);
        try (AdminClient client = AdminClient.create(admin)) {
            // all().get() blocks until both topics exist, before anything is sent.
            client.createTopics(Arrays.asList(new NewTopic(prefix + "_trace", 1, (short) 1),
                    new NewTopic(prefix + "_log", 1, (short) 1))).all().get();
        }
        TestSupport.configure("producerType: kafka\ntraceTopic: " + prefix + "_trace\nlogTopic: " + prefix
                + "_log\npartitioningByKey: false\n" + settings + "messageBrokerMap:\n  default:\n"
                + "    bootstrap.servers: " + broker + "\n    metadata.broker.list: " + broker + "\n");
        Trace trace = new Trace();
        Log4xManager.client().startTrace(trace);
        Log4xManager.client().writeLog(new Log("hello " + prefix));
        Log4xManager.client().finishTrace(false);

        ConsumerRecord<String, String> t = read(prefix + "_trace");
        assertTrue(t.value(), t.value().contains("\"traceId\":\"" + trace.getTraceId() + "\""));
        // Unkeyed sends carry a null key; keyed ones use the traceId.
        assertEquals(keyed ? trace.getTraceId() : null, t.key());
        String log = read(prefix + "_log").value();
        assertTrue(log, log.contains("hello " + prefix) && log.contains(trace.getTraceId()));
    }

    private static ConsumerRecord<String, String> read(String topic) {
        Properties props = new Properties();
        props.put("bootstrap.servers", broker);
        props.put("auto.offset.reset", "earliest");
        props.put("enable.auto.commit", "false");
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            // Assigning partition 0 directly needs no consumer group. Earliest reset with no
            // committed offset reads the topic from its start.
            consumer.assign(Collections.singletonList(new TopicPartition(topic, 0)));
            List<ConsumerRecord<String, String>> records = new ArrayList<>();
            // Polls for up to 20 s until something arrives. The topic is new, so exactly one
            // record must be there.
            for (long end = System.currentTimeMillis() + 20000; records.isEmpty() && System.currentTimeMillis() < end; ) {
                consumer.poll(200).forEach(records::add);
            }
            assertEquals("records on " + topic, 1, records.size());
            return records.get(0);
        }
    }

    @Test
    public void kerberosIsPreparedBeforeTheClientIsBuilt() throws Exception {
        File dir = TMP.newFolder();
        File krb5 = new File(dir, "krb5.conf");
        File keytab = new File(dir, "user.keytab");
        // krb5.conf exists but the keytab does not, so the first build must fail, and its cause
        // must name the keytab's path.
        Files.write(krb5.toPath(), new byte[0]);
        TestSupport.configure("useSecurityAuth: true\nsecurityFileDir: " + dir + "\nuserPrincipal: app@EXAMPLE.COM\n");
        Properties props = new Properties();
        props.put("bootstrap.servers", broker);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            KafkaClientProducer.getKafkaProducer("kafkasec", "sec", props);
            fail("built without a keytab");
        } catch (RuntimeException e) {
            assertEquals("Kafka securityPrepare failed", e.getMessage());
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains(keytab.getPath()));
        }
        // Even after the failure, the thread's context class loader must be the one it had before.
        assertSame(loader, Thread.currentThread().getContextClassLoader());

        Files.write(keytab.toPath(), new byte[0]);
        try {
            // An empty keytab is enough to get through preparation, and the producer is released
            // at once, since only the prepared settings are checked.
            KafkaClientProducer.getKafkaProducer("kafkasec", "sec", props).release();
            String jaas = new String(Files.readAllBytes(Paths.get(System.getProperty("java.security.auth.login.config"))),
                    StandardCharsets.UTF_8);
            // Collapsing whitespace makes the check independent of the line breaks and indentation
            // in the written JAAS file.
            assertTrue(jaas, jaas.replaceAll("\\s+", " ").contains("KafkaClient { com.sun.security.auth.module.Krb5LoginModule"
                    + " required useKeyTab=true keyTab=\"" + keytab.getPath() + "\" principal=\"app@EXAMPLE.COM\"; };"));
            assertEquals(krb5.getPath(), System.getProperty("java.security.krb5.conf"));
        } finally {
            // These properties and the security switch are global for the JVM, so they are reset
            // for later tests.
            System.clearProperty("java.security.auth.login.config");
            System.clearProperty("java.security.krb5.conf");
            TestSupport.configure("useSecurityAuth: false\n");
        }
    }
}
