package com.vmops.service;

import com.vmops.model.Configuration;

/**
 * Reads and changes the stored configuration settings.
 */
public interface ConfigurationService {

    /**
     * @return the setting of that name, or null
     */
    Configuration locateConfigurationByName(String name);

    void update(Configuration configuration);
}
