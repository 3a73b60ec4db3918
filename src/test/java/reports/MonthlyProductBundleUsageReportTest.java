/*
 * Runs the monthly product bundle usage report against the test data source and checks its output.
 * One test checks that the July 2011 report has data, attributes and a title, and that its
 * unescaped data parses as a JSON map. The other checks the February 2012 count for one bundle by
 * looking for a fixed label-and-value fragment in the unescaped data.
 */
package reports;

import com.vmops.config.Configuration;
import com.vmops.model.Report;
import com.vmops.reports.MonthlyProductBundleUsage;
import com.vmops.utils.JSONUtils;

import common.TestsBase;

import java.io.IOException;
import java.util.HashMap;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.test.context.ContextConfiguration;

@ContextConfiguration(inheritLocations = true, locations = {
    "classpath:/applicationContext-testmail.xml",
    "classpath:/applicationContext-mock.xml",
    "classpath:/applicationContext-cloudstackapi.xml"})
public class MonthlyProductBundleUsageReportTest extends TestsBase{
    
    public MonthlyProductBundleUsage monthlyProductBundleUsage;
    
    @Resource(name = "messageSource")
    protected MessageSource messageSource;
    
    @Autowired
    private DataSource dataSource;
    
    @Autowired
    protected Configuration config;
    
    @Test
    public void testGetReport()
    {
        final HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("month", "7"); 
        parameters.put("year", "2011");
        // Unlike the second test, this one supplies a default currency symbol, resolved through
        // the message source from the configured default currency.
        parameters.put("defaultCurrency", messageSource.getMessage("currency.symbol."+config.getValue(Configuration.Names.default_currency), null, null));
        monthlyProductBundleUsage = new MonthlyProductBundleUsage(parameters, dataSource, config);
        Report report= monthlyProductBundleUsage.getReport();
        Assert.assertNotNull(report.getData());
        try
        {
            // Only whether parsing throws is checked; the resulting map is not inspected.
            JSONUtils.fromJSONString(StringEscapeUtils.unescapeJavaScript(report.getData()), HashMap.class);         
        }
        catch(IOException e)
        {
            Assert.fail("Exception occured"+e.getMessage());
        }
        Assert.assertNotNull(report.getAttributes());
        Assert.assertNotNull(report.getTitle());
        
    }

    @Test
    public void testGetReportLeavesOutSubscriptionsTerminatedAtMonthStart()
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("month", "2");
        parameters.put("year", "2012");
        // Of the six subscriptions to Small VM Bundle, one terminated at 2012-02-01 00:00.
        String data = StringEscapeUtils.unescapeJavaScript(new MonthlyProductBundleUsage(parameters, dataSource, config).getReport().getData());
        // The match is on exact text, so the value must appear as a quoted string, with the keys
        // in label-then-value order and no spaces.
        Assert.assertTrue(data.contains("{\"label\":\"Small VM Bundle\",\"value\":\"5\"}"));
    }
}
