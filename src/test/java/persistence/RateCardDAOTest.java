/*
 * Runs the shared DAO tests for RateCard plus two lookup tests. createEntity builds a new tenant,
 * user, product bundle and charge recurrence frequency, saves them, and stores createdBy,
 * description and product bundle in closure; validate checks the bundle against closure.
 * updateEntity changes the description and updatedBy and records them for validateUpdate.
 * copyEntity, unlike createEntity, saves and flushes what it returns. testFindByProductBundle
 * relies on preloaded bundle 13 having exactly one rate card.
 */
package persistence;

import com.vmops.model.Catalog;
import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.model.ProductBundle;
import com.vmops.model.RateCard;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.CatalogDAO;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.RateCardDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class RateCardDAOTest extends DAOTestBase<RateCard> {

    @Autowired
    private RateCardDAO dao;
    @Autowired
    private AccountTypeDAO accountTypeDAO;
    @Autowired
    private ProductBundleDAO productBundleDAO;
    @Autowired
    private CatalogDAO catalogDAO;
    @Autowired
    ChargeRecurrenceFrequencyDAO chargerecurrencefrequencyDAO;

    /**
     * Called once after Spring injects this instance, so setDao receives the injected RateCardDAO.
     */
    @PostConstruct
    public void init() {
        setDao(dao);
    }
    
    /**
     * Saves a new catalog and a product bundle owned by user; the bundle name ends with the
     * current date text, so repeated calls give different names, and only the bundle is returned.
     */
    private ProductBundle createProductBundle(User user) {
        Catalog catalog = new Catalog("Test Catalog", "Test Catalog",
                new Date(), new Date(), user);
        catalogDAO.save(catalog);
        ProductBundle productBundle = new ProductBundle("Test Prod Bund"
                + new Date(), "Test Prod Bund", "/Test Prod Bund", new Date(),
                new Date(), user);
        productBundleDAO.save(productBundle);

        return productBundle;
    }
    @Override
    protected RateCard createEntity() throws Exception {
        Tenant tenant = createTestTenant(accountTypeDAO
                .getOnDemandPostPaidAccountType());

        User user = createTestUserInTenant(tenant);
        ProductBundle productBundle=createProductBundle(user);
        ChargeRecurrenceFrequency chargerecurrencefrequency;
        chargerecurrencefrequency= new ChargeRecurrenceFrequency();
        // Random suffixes below 1000 make names vary between runs, though two runs can still draw
        // the same number.
        chargerecurrencefrequency.setName("NAME" + Integer.toString(random.nextInt(1000)));
        chargerecurrencefrequency.setDisplayName("DISPLAY_NAME"+ Integer.toString(random.nextInt(1000)));
        // nextInt(15) gives 0 to 14 and % 12 maps 12, 13 and 14 to 0, 1 and 2, so the frequency is
        // 0 to 11 months with 0, 1 and 2 twice as likely; for example 13 becomes 1.
        chargerecurrencefrequency.setFrequencyInMonths((long) (random.nextInt(15) % 12));
        chargerecurrencefrequency.setDescription("DESCRIPTION"+ Integer.toString(random.nextInt(1000)));
        chargerecurrencefrequencyDAO.save(chargerecurrencefrequency);

        // The rate card itself is not saved here; only its dependencies are.
        RateCard rateCard = new RateCard(productBundle,"Test Rate Card",chargerecurrencefrequency,new Date(), user, user);
        closure.put("createdBy", rateCard.getCreatedBy());

        closure.put("description", rateCard.getDescription());
        closure.put("productBundle", rateCard.getProductBundle());
        return rateCard;
    }

    @Override
    protected RateCard copyEntity(RateCard rateCard) throws Exception {
        // Copies start date, bundle, description, charge type and the audit users and timestamps
        // onto a fresh instance, then saves and flushes so the copy is written before it is
        // returned.
        RateCard copyRateCard=new RateCard();
        copyRateCard.setStartDate(rateCard.getStartDate());
        copyRateCard.setProductBundle(rateCard.getProductBundle());
        copyRateCard.setDescription(rateCard.getDescription());
        copyRateCard.setChargeType(rateCard.getChargeType());
        copyRateCard.setCreatedBy(rateCard.getCreatedBy());
        copyRateCard.setUpdatedBy(rateCard.getUpdatedBy());
        copyRateCard.setUpdatedAt(rateCard.getUpdatedAt());
        copyRateCard.setCreatedAt(rateCard.getCreatedAt());
        dao.save(copyRateCard);
        dao.flush();
        return copyRateCard;
    }

    @Override
    protected void updateEntity(RateCard rateCard) throws Exception {
        rateCard.setDescription("update Test rate card");
        // updatedBy is set to the creator, so validateUpdate's non-null check holds whenever
        // createdBy is set.
        rateCard.setUpdatedBy(rateCard.getCreatedBy());
        closure.put("description", rateCard.getDescription());
        closure.put("updatedBy", rateCard.getUpdatedBy());

    }

    @Override
    protected void validate(RateCard rateCard) throws Exception {
        Assert.assertEquals(closure.get("productBundle"),
                rateCard.getProductBundle());
        Assert.assertNotNull(rateCard.getProductBundle());
        Assert.assertNotNull(rateCard.getCreatedBy());
    }

    @Override
    protected void validateUpdate(RateCard rateCard) throws Exception {
        Assert.assertEquals(closure.get("description"),
                rateCard.getDescription());
        Assert.assertNotNull(rateCard.getUpdatedBy());

    }

    @Test
    public void testFindById() throws Exception {

        // initializeEntity yields a rate card with an id; reloading it through dao.find must give
        // an equal object.
        RateCard rateCard1 = initializeEntity();
        RateCard rateCard2 = dao.find(rateCard1.getId());
        Assert.assertEquals(rateCard1, rateCard2);
    }
    
    @Test
    public void testFindByProductBundle(){
        ProductBundle productBundle = productBundleDAO.find(13L);
        List<RateCard> rateCardList = dao.findByProductBundle(productBundle);
        Assert.assertTrue(rateCardList.size()==1);
        // The single rate card for bundle 13 must have id 13 in the preloaded data.
        Assert.assertTrue(rateCardList.get(0).getId()==13);
    }

}
