package com.vmops.reports;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import com.vmops.config.Configuration;
import com.vmops.model.Report;
import com.vmops.utils.JSONUtils;

/**
 * A chart of one month: runs a query that gives label and value rows for the month and returns them as chart
 * JSON ({"chart": {...}, "data": [{"label": .., "value": ..}]}), JavaScript-escaped. Parameters: "month" (1-12),
 * "year" and "defaultCurrency" (the currency symbol).
 */
public abstract class MonthlyChartReport {

    private final Map<String, Object> params;

    private final DataSource dataSource;

    /**
     * @param config the application configuration (unused by these charts)
     */
    protected MonthlyChartReport(Map<String, Object> params, DataSource dataSource, Configuration config) {
        // Keeps the caller's map itself, not a copy, so entries changed before getReport are what
        // the query, the captions and the report attributes see.
        this.params = params;
        this.dataSource = dataSource;
    }

    /**
     * @return the title of the report
     */
    protected abstract String getTitle();

    /**
     * @return SQL selecting a label and a value column, taking the month's first instant and the next month's first
     *         instant as its two parameters
     */
    protected abstract String getQuery();

    /**
     * @return whether the values are amounts of money
     */
    protected boolean isAmount() {
        return false;
    }

    public Report getReport() {
        Calendar calendar = Calendar.getInstance();
        // Clears the time of day and other fields left over from now, so start is exactly midnight
        // on the 1st and not the current clock time.
        calendar.clear();
        // A missing "year" or "month" throws NullPointerException and a non-numeric one
        // NumberFormatException. Calendar months run 0-11, so month 1 becomes 0 and month 12
        // becomes 11.
        calendar.set(Integer.parseInt(params.get("year").toString()),
                Integer.parseInt(params.get("month").toString()) - 1, 1);
        Date start = calendar.getTime();
        // Rolls the year over, so month 12 ends at January of the next year. This gives the
        // half-open range [start, end) the queries expect.
        calendar.add(Calendar.MONTH, 1);
        Date end = calendar.getTime();

        // start and end bind to the query's two placeholders in that order.
        List<Map<String, Object>> rows = new JdbcTemplate(dataSource).query(getQuery(),
                new RowMapper<Map<String, Object>>() {
                    @Override
                    public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                        Map<String, Object> row = new LinkedHashMap<String, Object>();
                        row.put("label", rs.getString(1));
                        BigDecimal value = rs.getBigDecimal(2);
                        // A NULL aggregate becomes "0". toPlainString writes a value such as 1E+3
                        // as "1000" in the JSON.
                        row.put("value", value == null ? "0" : value.toPlainString());
                        return row;
                    }
                }, start, end);

        Map<String, Object> chart = new LinkedHashMap<String, Object>();
        chart.put("caption", getTitle());
        chart.put("subcaption", params.get("month") + "/" + params.get("year"));
        if (isAmount()) {
            chart.put("numberPrefix", params.get("defaultCurrency"));
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("chart", chart);
        json.put("data", new ArrayList<Map<String, Object>>(rows));
        String data;
        try {
            // Escaped so the JSON can sit inside a JavaScript string literal. The checked
            // IOException is rethrown unchecked.
            data = StringEscapeUtils.escapeJavaScript(JSONUtils.toJSONString(json));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the data of report " + getTitle(), e);
        }
        Report report = new Report(getTitle(), data);
        // Every parameter, including "defaultCurrency", is copied into the report attributes.
        report.getAttributes().putAll(params);
        return report;
    }
}
