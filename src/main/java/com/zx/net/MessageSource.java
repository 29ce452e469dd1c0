package com.zx.net;

/** A source of status messages handed to the host's listener. */
public interface MessageSource {
}
