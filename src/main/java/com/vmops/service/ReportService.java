package com.vmops.service;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import com.vmops.model.User;

/**
 * Chart data for the portal's dashboards, and reports sent by e-mail.
 */
public interface ReportService {

    /**
     * @param type "user" for the user's own subscriptions, "tenant" for all of the user's tenant
     * @return "spendvstype": the number of subscriptions per product bundle in force this month; "spendvsbudget":
     *         the tenant's invoiced amount per month over the last six months
     */
    HashMap<String, Object> getChartData(User user, String type, Locale locale);

    /**
     * Asks for the chart image to be e-mailed to the user.
     */
    void sendReportEmail(User user, String image, String title);

    /**
     * Asks for the file to be e-mailed to the recipients.
     */
    void sendReportAsEmail(String[] to, String subject, String text, File attachment);
}
