/*
 * Builds a producer of type P from a name and data D.
 */
package com.ai.aif.log4x.message.producer;

/**
 * 获取生产者对象
 */
public interface ProducerFactory<P, D> {
    P createProducer(String name, D data);
}
