package com.igexin.push.connect.protocol;

/** Marks a packet that goes ahead of everything queued. */
public interface PriorityPacket {
}
