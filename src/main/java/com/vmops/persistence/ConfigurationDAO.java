package com.vmops.persistence;

import java.util.List;

import com.vmops.model.Configuration;

/**
 * Data access to the stored configuration settings.
 */
public interface ConfigurationDAO extends GenericDAO<Configuration> {

    /**
     * @return the setting of that name, or null
     */
    Configuration findByName(String name);

    /**
     * Both the module and the component narrow the match.
     */
    List<Configuration> findByModule(String module, String component);
}
