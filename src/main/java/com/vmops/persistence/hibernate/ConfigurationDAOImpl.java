/*
 * Reads configuration entries by name, or all entries of one module and component.
 */
package com.vmops.persistence.hibernate;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.vmops.model.Configuration;
import com.vmops.persistence.ConfigurationDAO;

/**
 * Hibernate implementation of {@link ConfigurationDAO}.
 */
@Repository
public class ConfigurationDAOImpl extends GenericDAOImpl<Configuration> implements ConfigurationDAO {

    @Override
    public Configuration findByName(String name) {
        // Without an order, a repeated name returns whichever row the database yields first.
        // Returns null when the name is missing.
        return (Configuration) getSession().createCriteria(Configuration.class).add(Restrictions.eq("name", name))
                .setMaxResults(1).uniqueResult();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Configuration> findByModule(String module, String component) {
        // Both module and component must match. The list comes back in database order.
        return getSession().createCriteria(Configuration.class).add(Restrictions.eq("module", module))
                .add(Restrictions.eq("component", component)).list();
    }
}
