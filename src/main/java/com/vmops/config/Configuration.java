package com.vmops.config;

import org.apache.log4j.Logger;

/**
 * The portal's application configuration.
 */
public class Configuration {

    private static final Logger logger = Logger.getLogger(Configuration.class);
}
