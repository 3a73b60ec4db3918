/*
 * Runs the monthly product usage report against the test data source and checks its output. The
 * first test checks the July 2011 report for data, attributes and a title, and checks that its
 * unescaped data parses as a JSON map. The second compares the January and February 2012 reports,
 * fetched through a helper, by searching their unescaped data for product labels and counts.
 */
package reports;

import com.vmops.config.Configuration;
import com.vmops.model.Report;
import com.vmops.reports.MonthlyProductUsage;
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
public class MonthyProductUsageReportTest extends TestsBase{
    
    public MonthlyProductUsage monthlyProductUsage;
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
        // The currency symbol comes from a message key formed from the configured default currency
        // code.
        parameters.put("defaultCurrency", messageSource.getMessage("currency.symbol."+config.getValue(Configuration.Names.default_currency), null, null));

        monthlyProductUsage = new MonthlyProductUsage(parameters, dataSource, config);
        Report report= monthlyProductUsage.getReport();
        Assert.assertNotNull(report.getData());
        try
        {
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
    public void testGetReportCountsEntitlementsInForce()
    {
        // The IP Address entitlement starts 2012-02-01, so it is not in force in January.
        Assert.assertFalse(getReportData("1").contains("IP Address"));
        // In February, of the two subscriptions to its bundle one terminated at 2012-02-01 00:00. Volume is
        // unlimited (-1) in its bundle, which counts no units.
        String data = getReportData("2");
        // With one of the two subscriptions left in February, the expected IP Address count is 10;
        // the fragment must match the data text exactly, value quoted.
        Assert.assertTrue(data.contains("{\"label\":\"IP Address\",\"value\":\"10\"}"));
        Assert.assertFalse(data.contains("Volume"));
    }

    // Builds the report for the given month of 2012 without a default currency parameter and
    // returns its data with JavaScript escapes undone, so searches can use plain quotes.
    private String getReportData(String month)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("month", month);
        parameters.put("year", "2012");
        return StringEscapeUtils.unescapeJavaScript(new MonthlyProductUsage(parameters, dataSource, config).getReport().getData());
    }

}
