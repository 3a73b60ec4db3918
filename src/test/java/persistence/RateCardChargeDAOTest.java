/*
 * Exercises RateCardChargeDAO finders against preloaded rows, and supplies the entity hooks for
 * the shared DAO tests of RateCardCharge. Each query test loads components, catalogs, bundles and
 * currencies by fixed ids or codes, calls one finder, and asserts on a price or on the size of the
 * result, so every expectation depends on that data. createEntity builds an unsaved charge and
 * records its component, currency, price and catalog in closure, which validate later reads back.
 * init hands rateCardChargeDAO to setDao before every test.
 */
package persistence;

import com.vmops.model.Catalog;
import com.vmops.model.CurrencyValue;
import com.vmops.model.ProductBundle;
import com.vmops.model.RateCardCharge;
import com.vmops.model.RateCardComponent;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.CurrencyValueDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.RateCardChargeDAO;
import com.vmops.persistence.RateCardComponentDAO;
import com.vmops.utils.DateUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class RateCardChargeDAOTest extends DAOTestBase<RateCardCharge> {
    @Autowired RateCardChargeDAO rateCardChargeDAO;
    @Autowired RateCardComponentDAO rateCardComponentDAO;
    @Autowired CatalogDAO catalogDAO;
    @Autowired CurrencyValueDAO currencyValueDAO;
    @Autowired ProductBundleDAO productBundleDAO;


    @Before
    public void init() {
        // Runs before each test method, so every fresh test instance has its DAO set before any
        // hook or finder is used.
        setDao(rateCardChargeDAO);
    }
    
    
    @Test
    public void testFindPriceForRateCardComponentForCurrency() {
      // Passes no catalog and asks for EUR for component 12; the expected 1000 is the preloaded
      // price for that case.
      RateCardCharge rateCardCharg =  rateCardChargeDAO.findChargesForRateCardComponent(rateCardComponentDAO.find(12L), null,
          currencyValueDAO.findByCurrencyCode("EUR"), new Date());
      Assert.assertEquals("Got right Price For rate Card Component", 1000, rateCardCharg.getPrice().intValue());
    }
    
    @Test
    public void testFindPriceForRateCardComponentForOtherCurrencyWithOverridenPriceInCatlog() {
      // Uses the same component 19 as the next test but with catalog 4 and SGD; the two
      // expectations, 350 here and 20 there, show that the result depends on the catalog and
      // currency passed in.
      RateCardCharge rateCardCharg =  rateCardChargeDAO.findChargesForRateCardComponent(rateCardComponentDAO.find(19L), catalogDAO.find(4L),
          currencyValueDAO.findByCurrencyCode("SGD"), new Date());
      Assert.assertEquals("Got right Price For rate Card Component", 350, rateCardCharg.getPrice().intValue());
    }
    
    @Test
    public void testFindPriceForRateCardComponentNonForOverridingCatlog() {
      RateCardCharge rateCardCharg =  rateCardChargeDAO.findChargesForRateCardComponent(rateCardComponentDAO.find(19L), null,
          currencyValueDAO.findByCurrencyCode("USD"), new Date());
      Assert.assertEquals("Got right Price For rate Card Component", 20, rateCardCharg.getPrice().intValue());
    }
    
    @Test
    public void testfindOverrideRateCardCharge(){
        // Catalog 5, component 46 and USD must yield 880 at the current time.
        RateCardCharge rateCardCharge=rateCardChargeDAO.findChargesForRateCardComponent(rateCardComponentDAO.find(46L), catalogDAO.find(5L), currencyValueDAO.findByCurrencyCode("USD"), new Date());
        Assert.assertEquals(880, rateCardCharge.getPrice().intValue());

    }
    @Test
    public void testFindAllDefaultRateCardComponentPlannedCharges() {
      // The finder takes a list of currencies, so a one-element list holding USD is built inline.
      List<CurrencyValue> cvList = new ArrayList<CurrencyValue>(); cvList.add(currencyValueDAO.findByCurrencyCode("USD"));
      List<RateCardCharge> rcList = rateCardChargeDAO.findAllDefaultRateCardComponentPlannedCharges(rateCardComponentDAO.find(12L), cvList
          ,new Date());
      // get(0) throws if the list is empty, so at least one planned charge for component 12 in USD
      // must exist for this test to pass.
      Assert.assertEquals(2000, rcList.get(0).getPrice().intValue());  
    }
    
    @Test
    public void testFindAllDefaultRateCardComponentCharges() {
      List<CurrencyValue> cvList = new ArrayList<CurrencyValue>(); cvList.add(currencyValueDAO.findByCurrencyCode("USD"));
      List<RateCardCharge> rcList =rateCardChargeDAO.findAllDefaultRateCardComponentCharges(rateCardComponentDAO.find(12L), cvList, new Date());
      Assert.assertEquals(2000, rcList.get(0).getPrice().intValue());  
    }
    
    @Test
    public void testFindServiceProductBundleCharges(){
        List<RateCardCharge> rcList=rateCardChargeDAO.findProductBundleCharges(catalogDAO.find(5L), productBundleDAO.find(5L), currencyValueDAO.findByCurrencyCode("USD"), new Date());
        Assert.assertEquals(20, rcList.get(0).getPrice().intValue());

    }
    @Test
    public void testFindAllProductBundleCharges(){
        List<RateCardCharge> rcList=rateCardChargeDAO.findAllProductBundleCharges(catalogDAO.find(5L), productBundleDAO.find(5L), currencyValueDAO.findByCurrencyCode("USD"), new Date());
        // Same catalog, bundle, currency and date as the previous test, yet this finder must
        // return an empty list, whereas findProductBundleCharges returned a charge priced 20.
        Assert.assertEquals("Got Expected Result There Is no charges",0, rcList.size());

    }
    @Test
    public void testFindCurrentAndFutureCatalogProductBundleOverRiddenCharges1(){
        List<RateCardCharge> rcList=rateCardChargeDAO.findCurrentAndFutureCatalogProductBundleCharges(catalogDAO.find(5L), productBundleDAO.find(2L),new Date());
        Assert.assertEquals(10, rcList.get(0).getPrice().intValue());
    }
    
    @Test
    public void testFindCurrentAndFutureCatalogProductBundleOverRiddenCharges2(){
        // A null date is passed here and must still give two charges for catalog 5 and bundle 2.
        List<RateCardCharge> rcList=rateCardChargeDAO.findCurrentAndFutureCatalogProductBundleCharges(catalogDAO.find(5L), productBundleDAO.find(2L),null);
        Assert.assertEquals(" Expected ratecard size found ", 2, rcList.size());

    }

    
    
    @Test
    public void testFindAllDefaultCatalogProductBundlePlannedCharges(){
        List<RateCardCharge> rcList=rateCardChargeDAO.findCatalogProductBundlePlannedCharges(catalogDAO.find(5L), productBundleDAO.find(5L),  new Date());
        Assert.assertEquals("Expected ratecard size found ", 1, rcList.size());
    }
    
    @Test
    public void testRemovePlannedCharges() {
        // Planned charges are removed first; every charge still found afterwards for component 46
        // in USD must then have no end date, and an empty result passes.
        rateCardChargeDAO.removePlannedCharges();
        List<CurrencyValue> cvList = new ArrayList<CurrencyValue>(); cvList.add(currencyValueDAO.findByCurrencyCode("USD"));
        List<RateCardCharge> rccList = rateCardChargeDAO.findAllDefaultRateCardComponentPlannedCharges(rateCardComponentDAO.find(46L),
                cvList, new Date());
        for (RateCardCharge rc: rccList) {
            Assert.assertNull("There is no Planned Charges", rc.getEndDate());
        }
        
        
    }
    
    @Test
    public void testFindAllDefaultCatalogProductBundlePlannedChargesWithAllNullValues() {
      // All-null arguments must not throw and must return a list object rather than null; the next
      // two tests apply the same rule to the other finders.
      List<RateCardCharge> rcc = rateCardChargeDAO.findCatalogProductBundlePlannedCharges(null, null, null);
      Assert.assertNotNull(rcc);
    } 
    
    @Test
    public void testFindAllDefaultRateCardComponentChargesWithAllNullValues() {
      List<RateCardCharge> rcc  = rateCardChargeDAO.findAllDefaultRateCardComponentCharges(null, null, null);
      Assert.assertNotNull(rcc);
    }
    
    @Test
    public void testFindAllDefaultRateCardComponentPlannedChargesWithAllNullValues() {
      List<RateCardCharge> rcc  = rateCardChargeDAO.findAllDefaultRateCardComponentPlannedCharges(null, null, null);
      Assert.assertNotNull(rcc);
    }

    @Test
    public void testFindProductBundleChargesForTheCurrenciesSuppliedOnAGivenDate() {
     ProductBundle productBundle = productBundleDAO.find(1L); 
     List<CurrencyValue> cvList = currencyValueDAO.findAllActiveCurrencies();
     List<RateCardCharge> rccList1 = rateCardChargeDAO.findProductBundleChargesForTheCurrenciesSuppliedOnAGivenDate(null,
         productBundle, cvList, new Date() ); 
     // The expected set is built by keeping the charges from findCatalogProductBundleCharges whose
     // catalog is null, to compare with the catalog-less call above.
     List<RateCardCharge> tempList  = rateCardChargeDAO.findCatalogProductBundleCharges(null, productBundle, new Date());
     List<RateCardCharge> rccList2  = new ArrayList<RateCardCharge>();
     for (RateCardCharge rcc: tempList) { if ( rcc.getCatalog() == null) rccList2.add(rcc); }
     // Only the counts are compared, not the contents, so the two lists may differ in which
     // charges they hold.
     Assert.assertEquals(rccList1.size(), rccList2.size());
    }
    
    @Test
    public void testCatlogOverridenChargesRateCard()
    {
        // Calendar months start at 0, so month 3 is April; set leaves the current time of day in
        // place. Stepping back one day gives the 29th, the date of the first query.
        Calendar cal = Calendar.getInstance();
        cal.set(2012, 3, 30);
        cal.add(Calendar.DATE, -1);
        List<RateCardCharge> rccList = rateCardChargeDAO.findProductBundleCharges(catalogDAO.find(3L),productBundleDAO.find(2L), currencyValueDAO.findByCurrencyCode("USD"), cal.getTime());
        for(RateCardCharge rcc:rccList)
        {
            // Charges are matched by equals against freshly loaded components 12 and 13; charges
            // for other components go unchecked, and an empty list passes silently.
            if(rcc.getRateCardComponent().equals(rateCardComponentDAO.find(12L)))
                Assert.assertEquals("Got Expected Price before over riding price", 2000, rcc.getPrice().intValue());
            if(rcc.getRateCardComponent().equals(rateCardComponentDAO.find(13L)))
                Assert.assertEquals("Got Expected Price before over riding price", 200, rcc.getPrice().intValue());
                
        }
        // Month 4 is May; only year, month and day change. The second query uses
        // findAllProductBundleCharges on the date returned by DateUtils.addOneDay and expects 1000
        // and 1500 where the first expected 2000 and 200.
        cal.set(2012, 4, 6);
        rccList = rateCardChargeDAO.findAllProductBundleCharges(catalogDAO.find(3L),productBundleDAO.find(2L), currencyValueDAO.findByCurrencyCode("USD"), DateUtils.addOneDay(new Date(cal.getTimeInMillis())));
        for(RateCardCharge rcc:rccList)
        {
            if(rcc.getRateCardComponent().equals(rateCardComponentDAO.find(12L)))
                Assert.assertEquals("Got Expected Price before over riding price", 1000, rcc.getPrice().intValue());
            if(rcc.getRateCardComponent().equals(rateCardComponentDAO.find(13L)))
                Assert.assertEquals("Got Expected Price before over riding price", 1500, rcc.getPrice().intValue());
                
        }
    }
    
    

    @Override
    protected RateCardCharge copyEntity(RateCardCharge rcc) throws Exception {
      // Copies the component, currency, catalog, start date, price and audit users, but sets the
      // description to the fixed text description rather than the source's.
      return new RateCardCharge(rcc.getRateCardComponent(),rcc.getCurrencyValue(), rcc.getCatalog(), rcc.getStartDate(), rcc.getPrice(), "description", rcc.getCreatedBy(), rcc.getUpdatedBy()); 
    }

    @Override
    protected RateCardCharge createEntity() throws Exception {
      Calendar cal =  Calendar.getInstance();
      // Today's day of month plus a random 0 to 9; a day past the end of April rolls into May.
      cal.set(2012, 3, cal.get(Calendar.DAY_OF_MONTH)+(int)(Math.random()*10));
      // Component 12, USD and catalog 1 are preloaded rows; price 100 is the value validate
      // checks.
      RateCardCharge newRcc = new RateCardCharge(rateCardComponentDAO.find(12L), currencyValueDAO.findByCurrencyCode("USD"),catalogDAO.find(1L), cal.getTime(), new BigDecimal(100), "description", getRootUser(), getRootUser());
      // closure carries these values to validate, which compares the component and checks price
      // 100 and the USD code.
      closure.put("rateCardComponent", newRcc.getRateCardComponent());
      closure.put("currencyValue", newRcc.getCurrencyValue());
      closure.put("price", newRcc.getPrice());
      closure.put("catalog", newRcc.getCatalog());
      return newRcc; 
    }

    /**
     * Makes no change, so validateUpdate only checks that both timestamps are set.
     */
    @Override
    protected void updateEntity(RateCardCharge rateCardcharge) throws Exception {
      
    }

    @Override
    protected void validate(RateCardCharge rateCardCharge) throws Exception  {
      Assert.assertEquals(closure.get("rateCardComponent"), rateCardCharge.getRateCardComponent());
      Assert.assertTrue(rateCardCharge.getPrice().intValue() == 100);
      Assert.assertNotNull(rateCardCharge.getCreatedAt()); Assert.assertNotNull(rateCardCharge.getUpdatedAt());
      // Currency.getInstance("USD").getCurrencyCode() yields USD, so this compares the stored
      // currency's code with that string.
      Assert.assertEquals(java.util.Currency.getInstance("USD").getCurrencyCode(), rateCardCharge.getCurrencyValue().getCurrencyCode());
    }

    @Override
    protected void validateUpdate(RateCardCharge rateCardCharge) throws Exception {
      Assert.assertNotNull(rateCardCharge.getCreatedAt()); Assert.assertNotNull(rateCardCharge.getUpdatedAt());
    }

}
