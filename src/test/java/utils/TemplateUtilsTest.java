/*
 * Checks TemplateUtils.getTemplateData against template data already present in the test database,
 * using numeric template ids and no seeding step. Each of the ten lookups asserts the effective
 * template id, the ISO flag and the user-defined flag as strings. The expected values hold only
 * for the data the test database contains when the class runs.
 */
package utils;

import com.vmops.adapter.cloudstack.utils.TemplateUtils;
import com.vmops.adapter.cloudstack.utils.TemplateUtils.TEMPLATE_ATTRIBUTE;
import com.vmops.persistence.ProductItemDAO;

import common.TestsBase;

import java.sql.SQLException;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TemplateUtilsTest extends TestsBase {

	@Autowired
	ProductItemDAO productItemDAO;
    
	/**
	 * Cases fall into three groups: ids that resolve to another id, ids that resolve to
	 * themselves, and ids whose effective id is "-1" with the user-defined flag "true". The last
	 * three lookups repeat this pattern with IS_ISO "true". A missing attribute would surface as a
	 * NullPointerException from equals rather than as a failed assertion.
	 */
	@Test
	public void testGetTemplateDataWithPreacton() throws SQLException {
		

        // 2022, 3002 and 3001 all resolve to 2007, and 2007 itself resolves to 2007 further down.
        Map <TEMPLATE_ATTRIBUTE, String> templateDataMap = TemplateUtils.getTemplateData("2022");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2007") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("3002");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2007") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("3001");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2007") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        // 3003 yields "-1" together with IS_USER_DEFINED "true", unlike every other non-ISO case
        // here.
        templateDataMap = TemplateUtils.getTemplateData("3003");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("-1") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("true"));
        
        templateDataMap = TemplateUtils.getTemplateData("2007");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2007") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        // 2004 resolves to itself while 2023 resolves to 2006, so a lookup does not always return
        // its input.
        templateDataMap = TemplateUtils.getTemplateData("2004");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2004"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
               
        templateDataMap = TemplateUtils.getTemplateData("2023");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2006"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));

        // 2002 is an ISO that resolves to itself; 2052 is an ISO that resolves to 2001.
        templateDataMap = TemplateUtils.getTemplateData("2002");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2002"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("true"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("2052");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("2001"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("true"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        // 2053 pairs "-1" with both flags "true".
        templateDataMap = TemplateUtils.getTemplateData("2053");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("-1") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("true"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("true"));              

	}

}
