/*
 * Declares loading a Message, unloading it generally or to console, file or Kafka, and a
 * monitoring call.
 */
package com.ai.aif.log4x.client;

import com.ai.aif.log4x.message.format.Message;

public interface TransportAPI {

  public void load(Message message);

  public void unload(Message message);

  public void unloadOnConsole(Message message);

  public void unloadOnFile(Message message);

  public void unloadOnKafka(Message message);

  public void doMonitoring();
}
