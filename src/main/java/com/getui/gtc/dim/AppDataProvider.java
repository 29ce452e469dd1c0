package com.getui.gtc.dim;

/** Values the host app hands in for identifier keys. */
public interface AppDataProvider {
}
