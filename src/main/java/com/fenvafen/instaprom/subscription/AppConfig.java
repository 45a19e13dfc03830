/*
 * A single compile-time flag, fixed at true.
 */
package com.fenvafen.instaprom.subscription;

/**
 * Debug Config
 */
public class AppConfig {
    public static final boolean DEBUG = true;
}
