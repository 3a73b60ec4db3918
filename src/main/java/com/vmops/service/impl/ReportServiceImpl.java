/*
 * Builds two chart datasets for a user's dashboard with plain JDBC, and turns report e-mail
 * requests into application events. getChartData counts the subscriptions per product bundle that
 * overlap the current calendar month, for the user or for the whole tenant. It then sums the
 * tenant's invoice amounts month by month over a six-month window ending with the current month,
 * keyed by a localized month label. The two send methods only wrap a SendReport in a PortalEvent
 * and publish it; delivery is up to whatever listens for that event.
 */
package com.vmops.service.impl;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.vmops.event.PortalEvent;
import com.vmops.event.SendReport;
import com.vmops.model.User;
import com.vmops.service.ReportService;

/**
 * Reads chart data with SQL over the portal database and publishes {@link SendReport} events.
 */
@Service
public class ReportServiceImpl implements ReportService {

    /**
     * Number of monthly buckets in the budget chart; the window ends with the current month, so 6
     * covers the current month and the five before it.
     */
    private static final int BUDGET_MONTHS = 6;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private ApplicationEventPublisher publisher;

    @Override
    public HashMap<String, Object> getChartData(User user, String type, Locale locale) {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        Long tenantId = user.getTenant().getId();
        Calendar calendar = Calendar.getInstance();
        // Truncates to midnight on the first of the current month in the default time zone; the
        // six-argument set leaves milliseconds untouched, hence the separate MILLISECOND call.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date monthStart = calendar.getTime();
        // The calendar now stands on the first of next month, and the budget loop below starts
        // from this position.
        calendar.add(Calendar.MONTH, 1);
        Date nextMonthStart = calendar.getTime();

        // A LinkedHashMap keeps the rows in the order SQL returned them, so the chart shows
        // bundles in that order.
        HashMap<String, Object> spendVsType = new LinkedHashMap<String, Object>();
        // Type "user" scopes to the user's own subscriptions; any other value, null included,
        // scopes to the tenant. The fragment is one of two fixed strings, so only ids travel as
        // parameters.
        String owner = "user".equals(type) ? "s.user_id = ?" : "s.tenant_id = ?";
        Long ownerId = "user".equals(type) ? user.getId() : tenantId;
        // A subscription counts when it started before next month and was not terminated before
        // this month. Example in March: activated Feb 10 and terminated Mar 3 counts; terminated
        // Feb 28 does not.
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT b.name AS label, COUNT(s.id) AS total"
                + " FROM subscriptions s JOIN product_bundles b ON b.id = s.product_bundle_id WHERE " + owner
                + " AND (s.termination_date IS NULL OR s.termination_date >= ?) AND s.activation_date < ?"
                + " GROUP BY b.id, b.name", ownerId, monthStart, nextMonthStart);
        for (Map<String, Object> row : rows) {
            // Bundle names are the keys, so two bundles with the same name leave only the later
            // row's count.
            spendVsType.put((String) row.get("label"), row.get("total"));
        }

        HashMap<String, Object> spendVsBudget = new LinkedHashMap<String, Object>();
        SimpleDateFormat format = new SimpleDateFormat("MMM yyyy", locale);
        // Steps back six months from the first of next month. Example in March: it starts at Oct
        // 1, and the loop covers Oct through Mar.
        calendar.add(Calendar.MONTH, -BUDGET_MONTHS);
        for (int i = 0; i < BUDGET_MONTHS; i++) {
            Date from = calendar.getTime();
            // Each pass advances one month, so the query range is [first of month, first of next
            // month) and ends exactly where the next bucket begins.
            calendar.add(Calendar.MONTH, 1);
            // COALESCE turns a month without invoices into zero instead of null; this query always
            // uses the tenant id, whatever the type.
            BigDecimal spend = jdbc.queryForObject("SELECT COALESCE(SUM(amount), 0) FROM invoices"
                    + " WHERE tenant_id = ? AND generated_on >= ? AND generated_on < ?", BigDecimal.class, tenantId,
                    from, calendar.getTime());
            // The key is the month abbreviation and year in the caller's locale, taken from the
            // start of the bucket.
            spendVsBudget.put(format.format(from), spend);
        }

        HashMap<String, Object> chartData = new HashMap<String, Object>();
        chartData.put("spendvstype", spendVsType);
        chartData.put("spendvsbudget", spendVsBudget);
        return chartData;
    }

    @Override
    public void sendReportEmail(User user, String image, String title) {
        // Addressed only to the user's own e-mail, with the user as event source. The image goes
        // in as the fourth SendReport argument, with no text or attachment.
        publisher.publishEvent(new PortalEvent(user, new SendReport(new String[] {user.getEmail() }, title, null,
                image, null)));
    }

    @Override
    public void sendReportAsEmail(String[] to, String subject, String text, File attachment) {
        // Here the service itself is the event source, and the file goes in as the attachment with
        // no image.
        publisher.publishEvent(new PortalEvent(this, new SendReport(to, subject, text, null, attachment)));
    }
}
