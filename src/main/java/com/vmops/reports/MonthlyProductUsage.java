/*
 * Sums, per product, the units that overlapping subscriptions receive through their bundles'
 * entitlements during the month, for the inherited chart builder to render.
 */
package com.vmops.reports;

import java.util.Map;

import javax.sql.DataSource;

import com.vmops.config.Configuration;

/**
 * The units of each product included in the bundles subscribed to during the month.
 */
public class MonthlyProductUsage extends MonthlyChartReport {

    public MonthlyProductUsage(Map<String, Object> params, DataSource dataSource, Configuration config) {
        super(params, dataSource, config);
    }

    @Override
    protected String getTitle() {
        return "Monthly Product Usage";
    }

    @Override
    protected String getQuery() {
        // The derived table m names the two parameters, the month's start and then the next
        // month's start, so each can be used twice. Each subscription adds included_units times
        // its quantity, with a null quantity counting as 1: 5 units at quantity 3 add 15.
        // Entitlements with -1 units are skipped. An entitlement counts only when its own dates,
        // where set, overlap the month.
        return "SELECT p.name, SUM(e.included_units * COALESCE(s.quantity, 1)) AS total"
                + " FROM (SELECT ? AS month_start, ? AS next_month_start) m CROSS JOIN subscriptions s"
                + " JOIN entitlements e ON e.product_bundle_id = s.product_bundle_id"
                + " JOIN products p ON p.id = e.product_id"
                + " WHERE (s.termination_date IS NULL OR s.termination_date > m.month_start)"
                + " AND s.activation_date < m.next_month_start AND e.included_units <> -1"
                + " AND (e.start_date IS NULL OR e.start_date < m.next_month_start)"
                + " AND (e.end_date IS NULL OR e.end_date > m.month_start)"
                + " GROUP BY p.id, p.name ORDER BY total DESC";
    }
}
