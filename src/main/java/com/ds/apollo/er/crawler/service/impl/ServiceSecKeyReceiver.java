/*
 * Receives a service security key as the text body of a JMS message and hands it to threads that
 * block until it arrives. onMessage logs the destination and header fields of every message. For
 * text messages only, it also stores the body under the lock and wakes all waiters.
 * getServiceSecKey takes the same lock and waits on its condition for a bounded time while no key
 * is stored. A later text message replaces an earlier key.
 */
package com.ds.apollo.er.crawler.service.impl;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.slf4j.Logger;

class ServiceSecKeyReceiver implements MessageListener {

    /**
     * Logged as the destination name when the destination is neither a Topic nor a Queue, which
     * includes a null destination.
     */
    private static final String UNKNOWN_DEST_NAME = "_UNK_";
    
    // --- begin Fields ---
    @Nonnull
    private final Logger logger;

    @Nonnull
    private final ReentrantLock serviceSecKeyLock;
    @Nonnull
    private final Condition serviceSecKeyAvailable;
    /**
     * Null until the first text message arrives; read and written only while holding
     * serviceSecKeyLock.
     */
    @Nullable
    private String serviceSecKey;
    // --- end Fields ---

    // --- begin Constructor ---
    public ServiceSecKeyReceiver(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.serviceSecKey = null;
        this.serviceSecKeyLock = new ReentrantLock();
        this.serviceSecKeyAvailable = serviceSecKeyLock.newCondition();
    }
    // --- end Constructor ---

    // --- begin Methods ---
    public String getServiceSecKey(long timeout, TimeUnit timeUnit) {
        serviceSecKeyLock.lock();
        try {
            if (serviceSecKey == null) {
                logger.info("Waiting for service sec. key to be available... (at most '{}s')", timeUnit.toSeconds(timeout));
                try {
                    // A single bounded wait: if the key is still null when the timeout elapses or
                    // the thread is interrupted, null is returned. The log above shows the timeout
                    // truncated to whole seconds, so 1500 ms is logged as 1.
                    serviceSecKeyAvailable.await(timeout, timeUnit);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see the interruption; the
                    // method then returns whatever key is stored, possibly null.
                    Thread.currentThread().interrupt();
                }
                if (serviceSecKey != null) {
                    logger.info("Service sec. key received!");
                }
            }
            return serviceSecKey;
        } finally {
            serviceSecKeyLock.unlock();
        }
    }
    // --- end Methods ---

    // --- begin Listener methods ---
    @Override
    public void onMessage(Message message) {
        try {
            Destination jmsDestination = message.getJMSDestination();
            String jmsDestinationName;
            if (jmsDestination instanceof Topic) {
                jmsDestinationName = ((Topic) jmsDestination).getTopicName();
            } else if (jmsDestination instanceof Queue) {
                jmsDestinationName = ((Queue) jmsDestination).getQueueName();                    
            } else {
                jmsDestinationName = UNKNOWN_DEST_NAME;
            }
            logger.info(
                    "Received message [destinationName='{}', id='{}', correlationId='{}', type='{}', timestamp='{}']", 
                    jmsDestinationName,
                    message.getJMSMessageID(), 
                    message.getJMSCorrelationID(), 
                    message.getJMSType(), 
                    message.getJMSTimestamp());
            
            // Other message types are only logged and leave the stored key unchanged.
            if (message instanceof TextMessage) {
                serviceSecKeyLock.lock();
                try {
                    this.serviceSecKey = ((TextMessage) message).getText();
                    // signalAll wakes every thread blocked in getServiceSecKey, since they all
                    // wait for the same key.
                    this.serviceSecKeyAvailable.signalAll();
                } finally {
                    serviceSecKeyLock.unlock();
                }
            }
        } catch (JMSException jmsException) {
            // JMS failures are logged and not rethrown, so the listener keeps running and nothing
            // is stored from this message.
            logger.error(
                    "An error happened while consuming message: '{}'", 
                    jmsException.getMessage(), 
                    jmsException);
        }
    }
    // --- end Listener methods ---
    
}
