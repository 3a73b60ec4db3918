package com.vmops.config;

import org.springframework.beans.factory.annotation.Autowired;

import com.vmops.model.Tenant;
import com.vmops.persistence.ConfigurationDAO;
import com.vmops.usage.model.BillingPeriodDetail;
import com.vmops.usage.model.BillingPeriodDetail.BillingPeriodType;

/**
 * The portal's application configuration: settings read from the stored configuration rows on each call, so a
 * change made in the current transaction is seen at once.
 */
public class Configuration {

    /**
     * Names of the settings; the stored name is the constant's name with '_' turned into '.'.
     */
    public enum Names {
        /**
         * Each constant maps to a stored name, for example email_alias_outbound is read as
         * "email.alias.outbound". Renaming a constant changes the key looked up.
         */
        sent_email_store_option, default_currency, portal_url, email_alias_outbound, email_alias_help_desk
    }

    @Autowired
    private ConfigurationDAO configurationDAO;

    /**
     * @return the value of the setting, or null when it is not stored
     */
    public String getValue(Names name) {
        // No caching: every call reads the database.
        com.vmops.model.Configuration configuration = configurationDAO.findByName(name.name().replace('_', '.'));
        return configuration == null ? null : configuration.getValue();
    }

    /**
     * @return the e-mail address the alias stands for
     */
    public String getEmailAlias(EmailAlias alias) {
        return getValue(alias.getName());
    }

    /**
     * @return the tenant's billing periods: calendar months starting on the 1st
     */
    public BillingPeriodDetail getBillingPeriodDetail(Tenant tenant) {
        // The same for every tenant: fixed-date periods starting on day 1.
        return BillingPeriodDetail.getBillingPeriodDetailInstance(tenant, BillingPeriodType.FIXED_DATE, 1);
    }
}
