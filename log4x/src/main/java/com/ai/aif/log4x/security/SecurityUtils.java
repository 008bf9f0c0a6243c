/*
 * Prepares a Kafka client for Kerberos login: checks that the krb5 config and the keytab exist,
 * writes a JAAS file with a KafkaClient section for that keytab and principal next to the keytab,
 * then sets the two JVM-wide system properties that point at the files. Being process-wide, the
 * properties affect every later Kerberos login in the JVM.
 */
package com.ai.aif.log4x.security;

import com.ai.aif.log4x.util.Charsets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Kafka Kerberos认证准备：写出JAAS文件并设置JVM的认证配置
 */
public final class SecurityUtils {

    public static final String JAAS_FILE_NAME = "log4x_kafka_jaas.conf";

    private SecurityUtils() {
    }

    /**
     * Writes a JAAS file with a KafkaClient section beside the keytab and points
     * java.security.auth.login.config and java.security.krb5.conf at it and at the krb5 conf.
     *
     * @throws IOException when the krb5 conf or the keytab is missing, or the JAAS file can't be written
     */
    public static void securityPrepare(String krbConfPath, String principal, String keytabPath) throws IOException {
        File krbConf = new File(krbConfPath);
        File keytab = new File(keytabPath);
        // krbConf is checked first, so when both are missing the message names the krb5 config. A
        // directory fails the isFile check too.
        for (File file : new File[]{krbConf, keytab}) {
            if (!file.isFile()) {
                throw new FileNotFoundException("Kerberos file not found: " + file.getAbsolutePath());
            }
        }
        // Backslashes become forward slashes, so a Windows keytab path puts no backslash inside
        // the quoted value.
        String jaas = "KafkaClient {" + System.lineSeparator()
                + "  com.sun.security.auth.module.Krb5LoginModule required" + System.lineSeparator()
                + "  useKeyTab=true" + System.lineSeparator()
                + "  keyTab=\"" + keytab.getAbsolutePath().replace('\\', '/') + "\"" + System.lineSeparator()
                + "  principal=\"" + principal + "\";" + System.lineSeparator()
                + "};" + System.lineSeparator();
        File jaasFile = new File(keytab.getAbsoluteFile().getParentFile(), JAAS_FILE_NAME);
        // Overwrites any earlier file of the same name in the keytab's directory.
        Files.write(jaasFile.toPath(), jaas.getBytes(Charsets.UTF_8));
        // Set only after the file is written, so a failed write leaves both properties untouched.
        System.setProperty("java.security.auth.login.config", jaasFile.getAbsolutePath());
        System.setProperty("java.security.krb5.conf", krbConf.getAbsolutePath());
    }
}
