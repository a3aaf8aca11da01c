/*
 * A plain holder of four public strings with no logic; each stays null until something assigns it.
 */
package com.dorrotra.camerascanner.config;

/**
 * The service account the smart-vision requests sign in with, as read from the remote config.
 */
public class AppConfig {
    public String clientEmail;
    public String clientId;
    public String privateKey;
    public String privateKeyId;
}
