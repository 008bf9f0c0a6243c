/*
 * Unchecked exception a producer throws when it can't open its output, keeping the cause.
 */
package com.ai.aif.log4x.message.producer;

/**
 * 生产者写出失败
 */
public class ProducerException extends RuntimeException {

    public ProducerException(String message, Throwable cause) {
        super(message, cause);
    }
}
