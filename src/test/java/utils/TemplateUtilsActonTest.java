/*
 * Checks that TemplateUtils.getTemplateData resolves template ids against product items whose item
 * ids the test rewrites first. The test method passes an empty list to setActonProductItemsData,
 * which calls setItemIdInProductItems once per stored product item key. Each call loads the
 * entity, appends it to the list, assigns a fixed item id, then merges and flushes it through the
 * injected ProductItemDAO. Only after this seeding does the test query template data, so every
 * expected effective template id below depends on the item ids written during setup.
 */
package utils;

import com.vmops.adapter.cloudstack.utils.TemplateUtils;
import com.vmops.adapter.cloudstack.utils.TemplateUtils.TEMPLATE_ATTRIBUTE;
import com.vmops.model.ProductItem;
import com.vmops.persistence.ProductItemDAO;

import common.TestsBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Ignore;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Ignore
public class TemplateUtilsActonTest extends TestsBase {

	/**
	 * Spring-injected DAO shared by the seeding helpers; it must be wired before any helper runs,
	 * since each one calls it directly.
	 */
	@Autowired
	ProductItemDAO productItemDAO;
    
    /**
     * Rewrites twelve product items, keys "2" and "4" through "14", giving each a fixed item id,
     * and collects the loaded entities in productItemList in call order. The print in
     * setItemIdInProductItems dereferences each loaded item, so every key must exist in the test
     * database.
     */
    void setActonProductItemsData(List<ProductItem> productItemList) {

    	setItemIdInProductItems("2", "09d91bd6-5018-4bf8-83cb-12f08596b010", productItemList);
    	setItemIdInProductItems("4", "09d91bd6-5018-4bf8-83cb-12f08596b011", productItemList);
    	setItemIdInProductItems("5", "09d91bd6-5018-4bf8-83cb-12f08596b012", productItemList);
    	setItemIdInProductItems("6", "09d91bd6-5018-4bf8-83cb-12f08596b007", productItemList);
    	setItemIdInProductItems("7", "09d91bd6-5018-4bf8-83cb-12f08596b008", productItemList);   
    	setItemIdInProductItems("8", "09d91bd6-5018-4bf8-83cb-12f08596b009", productItemList);
    	setItemIdInProductItems("9", "09d91bd6-5018-4bf8-83cb-12f08596b013", productItemList);
    	setItemIdInProductItems("10", "09d91bd6-5018-4bf8-83cb-12f08596b014", productItemList);
    	setItemIdInProductItems("11", "09d91bd6-5018-4bf8-83cb-12f08596b021", productItemList);
    	setItemIdInProductItems("12", "09d91bd6-5018-4bf8-83cb-12f08596b001", productItemList);    	
    	setItemIdInProductItems("13", "09d91bd6-5018-4bf8-83cb-12f08596b002", productItemList);
    	setItemIdInProductItems("14", "09d91bd6-5018-4bf8-83cb-12f08596b003", productItemList);

    }
    
    /**
     * Loads one product item by primary key, appends that same reference to the caller's list,
     * replaces its item id and merges it back. The list holds the reference, not a snapshot, so
     * after the call its entry already carries the new item id.
     */
    @Transactional
    void setItemIdInProductItems(String id, String itemId, List<ProductItem> productItemList) {
    	
    	ProductItem productItem = productItemDAO.find(id);
        productItemList.add(productItem);
    	// Prints product id and item id before and after the change, so the rewrite can be
    	// compared in the console output.
    	System.out.println("Product Id:" + productItem.getProduct().getId() + " Item Id:" + productItem.getItemId());
    	productItem.setItemId(itemId);
    	System.out.println("Product Id:" + productItem.getProduct().getId() + " Item Id:" + productItem.getItemId());
    	// Merge and flush happen per item, so each rewrite is issued before the next key is
    	// loaded.
    	productItemDAO.merge(productItem);
    	
    	productItemDAO.flush();
    	productItemDAO.flush();
    }
    
    void clearActonData(List<ProductItem> productItemList) {
    	
        for (ProductItem productItem : productItemList) {
        	ProductItem oldProductItem = productItemDAO.find(productItem.getId());
        	oldProductItem.setItemId(productItem.getItemId());
        	productItemDAO.merge(productItem);
        	
        	productItemDAO.flush();
        	productItemDAO.flush();
          }

    }
    
    
	/**
	 * Seeds the product items, then resolves ten template ids and checks each result's effective
	 * template id, ISO flag and user-defined flag. Because each value is compared by calling
	 * equals on the map result, an absent attribute raises NullPointerException rather than an
	 * assertion failure.
	 */
	@Test
	public void testGetTemplateDataWithActon() throws SQLException {
		
        List<ProductItem> productItemList = new ArrayList<ProductItem>();
        
        setActonProductItemsData(productItemList);

        // The expected ...b010 is the item id assigned to product item "2" during seeding; the
        // next two lookups expect the same value.
        Map <TEMPLATE_ATTRIBUTE, String> templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b016");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b010"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b019");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b010") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b018");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b010") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        // Here the effective id is "-1" and the user-defined flag is "true"; the same pairing
        // recurs in the last, ISO, case.
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b020");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("-1") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("true"));
        
        // Looking up ...b010 itself returns that same id.
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b010");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b010") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        // ...b007 is the item id given to product item "6", and it resolves to itself.
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b007");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b007"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
               
        // ...b017 resolves to ...b009, the item id given to product item "8".
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b017");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b009"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("false"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));

        // From here on IS_ISO is "true": ...b002, assigned to product item "13", resolves to
        // itself, and ...b005 resolves to ...b001, assigned to product item "12".
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b002");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b002"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("true"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b005");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("09d91bd6-5018-4bf8-83cb-12f08596b001"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("true"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("false"));
        
        templateDataMap = TemplateUtils.getTemplateData("09d91bd6-5018-4bf8-83cb-12f08596b006");
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.EFFECTIVE_TEMPLATE_ID).equals("-1") );
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_ISO).equals("true"));
        Assert.assertTrue(templateDataMap.get(TEMPLATE_ATTRIBUTE.IS_USER_DEFINED).equals("true"));
        
	}

}
