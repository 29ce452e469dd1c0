package com.igexin.sdk;

/** The host app's result receiver that the start test declares. */
public class HostIntentService extends GTIntentService {
}
