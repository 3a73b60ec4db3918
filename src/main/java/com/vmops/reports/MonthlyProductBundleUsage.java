/*
 * Counts, per product bundle, the subscriptions whose active span overlaps the month, for the
 * inherited chart builder to render as label and value rows.
 */
package com.vmops.reports;

import java.util.Map;

import javax.sql.DataSource;

import com.vmops.config.Configuration;

/**
 * The number of subscriptions to each product bundle that were active during the month.
 */
public class MonthlyProductBundleUsage extends MonthlyChartReport {

    public MonthlyProductBundleUsage(Map<String, Object> params, DataSource dataSource, Configuration config) {
        super(params, dataSource, config);
    }

    @Override
    protected String getTitle() {
        return "Monthly Product Bundle Usage";
    }

    @Override
    protected String getQuery() {
        // The first parameter is the month's start and the second the next month's start. For
        // example, a subscription activated 15 March and terminated 2 April counts for April.
        // Bundles without such subscriptions get no row.
        return "SELECT b.name, COUNT(s.id) AS total FROM subscriptions s"
                + " JOIN product_bundles b ON b.id = s.product_bundle_id"
                + " WHERE (s.termination_date IS NULL OR s.termination_date > ?) AND s.activation_date < ?"
                + " GROUP BY b.id, b.name ORDER BY total DESC";
    }
}
