/*
 * Contract for sinks that take one Message at a time.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.message.format.Message;

/**
 * 生产者接口
 */
public interface IProducer {

    void produce(Message message);

}
