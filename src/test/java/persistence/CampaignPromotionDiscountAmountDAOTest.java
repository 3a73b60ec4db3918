/*
 * Tests persistence of per-currency discount amounts of campaign promotions through the shared DAO
 * test harness. createEntity attaches the promotion with id 1 and the currency value with id 149,
 * so both rows must already exist, and gives a random whole-number discount. The discount is kept
 * in the closure as a double. validate and validateUpdate compare it against the entity's discount
 * converted the same way.
 */
package persistence;

import com.vmops.model.CampaignPromotionDiscountAmount;
import com.vmops.persistence.CampaignPromotionDAO;
import com.vmops.persistence.CampaignPromotionDiscountAmountDAO;
import com.vmops.persistence.CurrencyValueDAO;

import java.math.BigDecimal;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CampaignPromotionDiscountAmountDAOTest extends DAOTestBase<CampaignPromotionDiscountAmount> {
	
	@Autowired
	private CampaignPromotionDiscountAmountDAO dao;
	@Autowired
	private CampaignPromotionDAO campPromoDAO;
	@Autowired
	private CurrencyValueDAO currencyValueDAO;
	@PostConstruct
	public void init() {
		setDao(dao);
	}

	@Override
	protected CampaignPromotionDiscountAmount createEntity() throws Exception {
		CampaignPromotionDiscountAmount campaignPromotionDiscountAmount = new CampaignPromotionDiscountAmount();		
		campaignPromotionDiscountAmount.setCampaignPromotion(campPromoDAO.find(1L));
		campaignPromotionDiscountAmount.setCurrencyValue(currencyValueDAO.find(149L));
		// (int)(100 * Math.random()) truncates to a value from 0 through 99; for example, 0.537
		// gives 53.
		campaignPromotionDiscountAmount.setDiscount(new BigDecimal((int) (100 * Math.random())));		
		// Storing doubleValue makes the comparison independent of BigDecimal scale, since
		// BigDecimal.equals would treat 53 and 53.00 as different.
		closure.put("discount", campaignPromotionDiscountAmount.getDiscount().doubleValue());
		return campaignPromotionDiscountAmount;
	}

	@Override
	protected CampaignPromotionDiscountAmount copyEntity(
			CampaignPromotionDiscountAmount entity) throws Exception {
		CampaignPromotionDiscountAmount campaignPromotionDiscountAmount = new CampaignPromotionDiscountAmount();
		campaignPromotionDiscountAmount.setDiscount(entity.getDiscount());
		campaignPromotionDiscountAmount.setCampaignPromotion(entity.getCampaignPromotion());
		campaignPromotionDiscountAmount.setCurrencyValue(entity.getCurrencyValue());		
		return campaignPromotionDiscountAmount;
	}

	@Override
	protected void updateEntity(CampaignPromotionDiscountAmount entity)
			throws Exception {
		// new BigDecimal(20.22) holds the exact binary value of the double, and doubleValue turns
		// it back into 20.22, so the closure and the reread entity still match.
		entity.setDiscount(new BigDecimal(20.22));	
		dao.save(entity);
		closure.put("discount", entity.getDiscount().doubleValue());
		
	}

	@Override
	protected void validate(CampaignPromotionDiscountAmount entity)
			throws Exception {
		Assert.assertEquals(closure.get("discount"), entity.getDiscount().doubleValue());	
	}

	@Override
	protected void validateUpdate(CampaignPromotionDiscountAmount entity)
			throws Exception {
		Assert.assertEquals(closure.get("discount"), entity.getDiscount().doubleValue());
	}
	
	@Test
	public void testFindByTypeId() throws Exception {
		CampaignPromotionDiscountAmount campaignPromotionDiscountAmount = initializeEntity();
		CampaignPromotionDiscountAmount findCampaignPromotionDiscountAmount = dao.find(campaignPromotionDiscountAmount.getId());
		Assert.assertNotNull(findCampaignPromotionDiscountAmount);
	}
}
