/*
 * Reads a configuration setting by name and saves changes through ConfigurationDAO; the
 * class-level @Transactional runs both methods in a Spring transaction.
 */
package com.vmops.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.vmops.model.Configuration;
import com.vmops.persistence.ConfigurationDAO;
import com.vmops.service.ConfigurationService;

/**
 * Stored configuration settings through {@link ConfigurationDAO}.
 */
@Service
@Transactional
public class ConfigurationServiceImpl implements ConfigurationService {

    @Autowired
    private ConfigurationDAO configurationDAO;

    @Override
    public Configuration locateConfigurationByName(String name) {
        return configurationDAO.findByName(name);
    }

    @Override
    public void update(Configuration configuration) {
        // Changes reach the database through the DAO's save, within the class-wide transaction.
        configurationDAO.save(configuration);
    }
}
