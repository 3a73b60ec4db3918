/*
 * Tests the DAO for tenant change records, which log a tenant's move from one state and account
 * type to another. createEntity first sets up an allowed conversion from the portal tenant's
 * account type to a clone of another account type, then builds an unsaved change from NEW to
 * ACTIVE whose new account type is read back from the conversions found for the portal account
 * type. The closure map carries the expected action text to both validate methods, and
 * testFindFunctions calls each finder on a saved change.
 */
package persistence;

import com.vmops.model.AccountType;
import com.vmops.model.AccountTypeCreditExposure;
import com.vmops.model.AllowedConversion;
import com.vmops.model.Tenant;
import com.vmops.model.TenantChange;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.AllowedConversionDAO;
import com.vmops.persistence.TenantChangeDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Test TenantChangeDAOTest
 *
 */
public class TenantChangeDAOTest extends DAOTestBase<TenantChange> {

    @Autowired
    private AccountTypeDAO accountTypeDAO;
    @Autowired
    AllowedConversionDAO allowedConversionDAO;

    @Autowired
    private TenantChangeDAO dao;

    @PostConstruct
    public void  init() {
        setDao(dao);
    }

    @Override
    protected TenantChange copyEntity(TenantChange entity) throws Exception {
        // Copies the six constructor fields and the creator; the id is not carried over.
        TenantChange tc = new TenantChange(entity.getTenant(), entity.getOldState(), entity.getNewState(), entity.getOldAccountType(), entity.getNewAccountType(), entity.getAction());
        tc.setCreatedBy(entity.getCreatedBy());
        return tc;
    }

    @Override
    protected TenantChange createEntity() throws Exception {

        User portalUser = getPortalUser();
        Tenant portalTenant = portalUser.getTenant();
        AccountType portalTenantAccountType = portalTenant.getAccountType();

        AllowedConversion conversion = new AllowedConversion();
        // The list must hold at least two account types, since index 1 is read below.
        List<AccountType> accountTypesList = accountTypeDAO.getAllAccountTypes();

        // This is the portal tenant's own account type, not a copy. It is saved back as is.
        AccountType sourceAccountType = portalTenantAccountType;

        accountTypeDAO.save(sourceAccountType);

        // The second listed account type is cloned and the clone is saved, so the conversion's
        // target is the clone rather than the listed object.
        AccountType targetAccountType = accountTypesList.get(1);
        AccountType targetAccountTypeCloned = (AccountType) targetAccountType.clone();

        // The clone gets its own list holding the same exposure objects, so adding to or removing
        // from one list leaves the other as it was, while the exposures themselves are shared.
        List<AccountTypeCreditExposure> clonedExposures = new ArrayList<AccountTypeCreditExposure>();
        clonedExposures.addAll(targetAccountType.getAccountTypeCreditExposureList());
        targetAccountTypeCloned.setAccountTypeCreditExposureList(clonedExposures);

        accountTypeDAO.save(targetAccountTypeCloned);

        conversion.setSourceAccountType(sourceAccountType);
        conversion.setTargetAccountType(targetAccountTypeCloned);
        allowedConversionDAO.save(conversion);

        TenantChange tc = new TenantChange();
        tc.setTenant(portalTenant);
        tc.setOldState(Tenant.State.NEW);
        tc.setNewState(Tenant.State.ACTIVE);
        tc.setOldAccountType(portalTenantAccountType);

        // The new account type is taken from the first conversion returned for the portal account
        // type; if other conversions already exist for that source, index 0 may be one of them
        // rather than the one saved above.
        List<AllowedConversion> accountConversionList =
                allowedConversionDAO.findAllowedConversionsBySourceAccountType(portalTenantAccountType);

        tc.setNewAccountType(accountConversionList.get(0).getTargetAccountType());
        tc.setAction("Test");
        tc.setCreatedBy(portalUser);
        // The action text at creation is what validate expects; updateEntity later replaces it
        // with another text.
        closure.put("action", tc.getAction());
        return tc;
    }

    @Override
    protected void updateEntity(TenantChange entity) throws Exception {
        entity.setAction("TestAgain");
        closure.put("action", entity.getAction());
    }

    @Override
    protected void validate(TenantChange entity) throws Exception {
        Assert.assertEquals(closure.get("action"), entity.getAction());  
    }

    @Override
    protected void validateUpdate(TenantChange entity) throws Exception {
        Assert.assertEquals(closure.get("action"), entity.getAction());
    }


    @Test
    public void testFindFunctions() throws Exception {
        TenantChange tc = initializeEntity();
        // Each finder is checked only for a non-null return, so an empty result still passes.
        Assert.assertNotNull(dao.findAllByTenant(tc.getTenant()));
        Assert.assertNotNull(dao.findAllByBillingPeriod(Calendar.getInstance()));
        Assert.assertNotNull(dao.findAllByTenantBillingPeriod(tc.getTenant(), Calendar.getInstance()));
        Assert.assertNotNull(dao.findAllByTenantStateChange(tc.getTenant(), tc.getOldState(), tc.getNewState()));
        // This call and the next both pass the portal tenant's account type, once read from the
        // portal user and once as the change's old account type, which createEntity set to that
        // same type.
        Assert.assertNotNull(dao.findByTenantAccountTypeChange(tc.getTenant(), getPortalUser().getTenant().getAccountType()));
        Assert.assertNotNull(dao.findByTenantAccountTypeChange(tc.getTenant(), tc.getOldAccountType()));
        // This overload takes a Calendar in place of the tenant.
        Assert.assertNotNull(dao.findByTenantAccountTypeChange(Calendar.getInstance(), tc.getOldAccountType()));
        Assert.assertNotNull(dao.findAllByStateChangeDesc(tc.getTenant()));
        Assert.assertNotNull(dao.findAllByAccountTypeChangeDesc(tc.getTenant()));
    }
    
}
