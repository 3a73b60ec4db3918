/*
 * Tests persistence and paging of campaign promotions through the shared DAO test harness.
 * createEntity makes a new tenant and a user as creator and a promotion with the fixed code
 * "TestCP". updateEntity changes the title and sets the updater to that same creator, read back
 * from the closure map. validate checks only that a code is present, and validateUpdate checks
 * only the title. The two extra tests depend on the database holding exactly one promotion, coded
 * "trial_camp", before they run.
 */
package persistence;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.CampaignPromotionDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class CampaignPromotionDAOTest extends DAOTestBase<CampaignPromotion> {
	
	@Autowired
	private CampaignPromotionDAO dao;
	@Autowired
	private AccountTypeDAO accountTypeDAO;
	
	@PostConstruct
	public void init() {
		setDao(dao);
	}

	@Override
	protected CampaignPromotion copyEntity(CampaignPromotion entity) throws Exception {
		CampaignPromotion campaignPromotion = new CampaignPromotion();
		campaignPromotion.setCode(entity.getCode());
		campaignPromotion.setCreateBy(entity.getCreateBy());
		campaignPromotion.setCreateDate(entity.getCreateDate());
		campaignPromotion.setCustomerType(entity.getCustomerType());
		campaignPromotion.setDurationDays(entity.getDurationDays());
		campaignPromotion.setEnabled(entity.isEnabled());
		campaignPromotion.setEndDate(entity.getEndDate());
		campaignPromotion.setMaxAccounts(entity.getMaxAccounts());
		campaignPromotion.setPercentOff(entity.getPercentOff());
		campaignPromotion.setPromoCode(entity.getPromoCode());
		campaignPromotion.setStartDate(entity.getStartDate());
		campaignPromotion.setTitle(entity.getTitle());
		campaignPromotion.setTrial(entity.isTrial());
		campaignPromotion.setUpdateDate(entity.getUpdateDate());
		campaignPromotion.setUpdateBy(entity.getUpdateBy());
		return campaignPromotion;
	}

	@Override
	protected CampaignPromotion createEntity() throws Exception {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getOnDemandPostPaidAccountType());
		User user = createTestUserInTenant(tenant);
		CampaignPromotion campaignPromotion = new CampaignPromotion();
		String code = "TestCP";
		campaignPromotion.setCode(code);		
		campaignPromotion.setTitle("TestCPTitle");
		campaignPromotion.setCreateBy(user);
		campaignPromotion.setUpdateBy(null);
		closure.put("code", campaignPromotion.getCode());
		closure.put("title", campaignPromotion.getTitle());
		closure.put("createdBy", campaignPromotion.getCreateBy());
		closure.put("updatedBy", campaignPromotion.getUpdateBy());
		return campaignPromotion;
	}

	@Override
	protected void updateEntity(CampaignPromotion entity) throws Exception {
		entity.setTitle("Updated");
		// The creator recorded by createEntity is reused here, so updateEntity needs createEntity
		// to have run earlier in the same test.
		entity.setUpdateBy((User) closure.get("createdBy"));
		closure.put("updatedBy", entity.getUpdateBy());
		closure.put("title", entity.getTitle());
		
	}

	@Override
	protected void validate(CampaignPromotion entity) throws Exception {
		Assert.assertNotNull(entity.getCode());
		
	}

	@Override
	protected void validateUpdate(CampaignPromotion entity) throws Exception {
		Assert.assertEquals(closure.get("title"), entity.getTitle());
		
	}
	
	@Test
    @Transactional
	public void testGetCampaignPromotions() throws Exception {
		// Arguments read as page number then page size, numbered from 1: with one seeded row, page
		// 1 of size 10 holds one item.
		List<CampaignPromotion> campList = dao.getCampaignPromotions(1, 10);
		Assert.assertNotNull(campList);
		Assert.assertEquals(1, campList.size());
		CampaignPromotion entity = createEntity();
		getDAO().save(entity);
		// Flushing before the query makes the new insert visible to it, after which page 1 of size
		// 10 holds two items.
		flush();
		campList = dao.getCampaignPromotions(1,10);
		Assert.assertNotNull(campList);
		Assert.assertEquals(2, campList.size());
		// With page size 1, page 1 must hold the seeded "trial_camp" and page 2 the new "TestCP",
		// so the query's order has to put the seeded row first.
		campList = dao.getCampaignPromotions(1,1);
		Assert.assertNotNull(campList);
		Assert.assertEquals(1, campList.size());
		CampaignPromotion camp = campList.get(0);
		Assert.assertEquals(camp.getCode(), "trial_camp");
		
		campList = dao.getCampaignPromotions(2,1);
		Assert.assertNotNull(campList);
		Assert.assertEquals(1, campList.size());
		CampaignPromotion camp1 = campList.get(0);
		Assert.assertEquals(camp1.getCode(), "TestCP");
		
	}
	
	@Test
	@Transactional
	public void testFindByCode() throws Exception {
		CampaignPromotion entity = createEntity();
		getDAO().save(entity);
		flush();
		// A near-miss code must return null rather than a partial match, while the exact code
		// finds the saved row.
		CampaignPromotion cp = dao.findByCode("TestC-P");
		Assert.assertNull(cp);
		cp = dao.findByCode("TestCP");
		Assert.assertNotNull(cp);
	}
}
