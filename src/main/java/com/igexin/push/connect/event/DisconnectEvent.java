package com.igexin.push.connect.event;

import com.igexin.push.connect.protocol.BaseProtocol;

/** Handed to the scheduler's handlers when the socket is lost. */
public final class DisconnectEvent extends BaseProtocol {
}
