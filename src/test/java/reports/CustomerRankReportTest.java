/*
 * Builds a customer rank report for July 2011 from the test data source and checks that it yields
 * data, attributes and a title, and that the data parses as a JSON map once its JavaScript escapes
 * are undone. Spring wires the message source, data source and configuration from the listed
 * contexts plus those inherited from the base class.
 */
package reports;

import com.vmops.config.Configuration;
import com.vmops.model.Report;
import com.vmops.reports.CustomerRankReport;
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
public class CustomerRankReportTest extends TestsBase{

    public CustomerRankReport customerRankReport;
    
    @Resource(name = "messageSource")
    protected MessageSource messageSource;
    
    @Autowired
    private DataSource dataSource;
    
    @Autowired
    protected Configuration config;
    
    @Test
    public void testGetReport()
    {
        final HashMap<String, Object> parametersCR = new HashMap<String, Object>();
        parametersCR.put("month", "7"); 
        parametersCR.put("year", "2011");
        // The currency symbol is looked up under a key built from the configured default currency
        // code, with no arguments and a null locale passed to the message source.
        parametersCR.put("defaultCurrency", messageSource.getMessage("currency.symbol."+config.getValue(Configuration.Names.default_currency), null, null));
        customerRankReport = new CustomerRankReport(parametersCR, dataSource, config);
        Report report= customerRankReport.getReport();
        Assert.assertNotNull(report.getData());
        try
        {
            // The parsed map is discarded; only the absence of an IOException matters.
            JSONUtils.fromJSONString(StringEscapeUtils.unescapeJavaScript(report.getData()), HashMap.class);         
        }
        catch(IOException e)
        {
            Assert.fail("Exception occured"+e.getMessage());
        }
        Assert.assertNotNull(report.getAttributes());
        Assert.assertNotNull(report.getTitle());
       
    }
}
