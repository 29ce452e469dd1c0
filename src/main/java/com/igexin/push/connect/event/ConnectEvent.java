package com.igexin.push.connect.event;

import com.igexin.push.connect.protocol.BaseProtocol;

/** Handed to the scheduler's handlers when the socket is connected. */
public final class ConnectEvent extends BaseProtocol {
}
