/*
 * Ranks tenants by the total of their invoice amounts generated within the month and keeps the ten
 * largest; the inherited chart builder binds the month's bounds and shows the totals with the
 * currency prefix.
 */
package com.vmops.reports;

import java.util.Map;

import javax.sql.DataSource;

import com.vmops.config.Configuration;

/**
 * The ten customers with the highest invoiced amounts in the month.
 */
public class CustomerRankReport extends MonthlyChartReport {

    public CustomerRankReport(Map<String, Object> params, DataSource dataSource, Configuration config) {
        super(params, dataSource, config);
    }

    @Override
    protected String getTitle() {
        return "Customer Rank";
    }

    @Override
    protected String getQuery() {
        // Invoices with no amount are left out, and grouping by tenant id keeps two tenants of the
        // same name apart.
        return "SELECT t.name, SUM(i.amount) AS total FROM invoices i JOIN tenants t ON t.id = i.tenant_id"
                + " WHERE i.generated_on >= ? AND i.generated_on < ? AND i.amount IS NOT NULL"
                + " GROUP BY t.id, t.name ORDER BY total DESC LIMIT 10";
    }

    @Override
    protected boolean isAmount() {
        // True makes the chart carry the defaultCurrency symbol as its number prefix.
        return true;
    }
}
