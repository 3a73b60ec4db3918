/*
 * Tests PromotionTokenDAO. createEntity saves a new campaign through CampaignPromotionDAO and
 * attaches it to an unsaved token with a random code. It records that code in the shared closure
 * map for validate and validateUpdate. The two finder tests look tokens up by code and by
 * campaign.
 */
package persistence;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.PromotionToken;
import com.vmops.persistence.CampaignPromotionDAO;
import com.vmops.persistence.PromotionTokenDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PromotionTokenDAOTest extends DAOTestBase<PromotionToken> {

    @Autowired
    private CampaignPromotionDAO cmpdao;
    @Autowired
    private PromotionTokenDAO dao;

    public PromotionTokenDAOTest() {
    }

    @PostConstruct
    public void init() {
        this.setDao(dao);
    }

    @Override
    protected PromotionToken copyEntity(PromotionToken entity) throws Exception {
        // The copy shares the campaign reference and the code but not the creator.
        return new PromotionToken(entity.getCampaignPromotion(), entity.getCode());
    }

    @Override
    protected PromotionToken createEntity() throws Exception {
        PromotionToken promotionToken = new PromotionToken();
        // A draw of 1234 gives "USD1234"; a negative draw gives e.g. "USD-7".
        promotionToken.setCode("USD" + random.nextInt());

        // insert campaign data to DB
        CampaignPromotion campaignPromotion = new CampaignPromotion();
        campaignPromotion.setCode("USD" + random.nextInt());
        campaignPromotion.setCreateBy(getRootUser());
        // The campaign is saved before it is attached, so the token refers to a persisted
        // campaign.
        cmpdao.save(campaignPromotion); // data inserted to DB
        promotionToken.setCampaignPromotion(campaignPromotion);
        promotionToken.setCreateBy(getRootUser());
        closure.put("code", promotionToken.getCode());
        return promotionToken;
    }

    @Override
    protected void updateEntity(PromotionToken entity) throws Exception {
        // Sets a fixed code and updates closure, so validateUpdate expects "INR".
        entity.setCode("INR");
        closure.put("code", entity.getCode());
    }

    @Override
    protected void validate(PromotionToken entity) throws Exception {
        Assert.assertEquals(closure.get("code"), entity.getCode());
        Assert.assertNotNull(entity.getCode());
    }

    @Override
    protected void validateUpdate(PromotionToken entity) throws Exception {
        Assert.assertEquals(closure.get("code"), entity.getCode());
        Assert.assertNotNull(entity.getCode());
    }

    @Test
    public void testfindByCode() throws Exception {
        PromotionToken promotionToken = initializeEntity();
        String promotionCode = promotionToken.getCode();

        // Looking up the random code from createEntity must return an entity equal to the
        // initialized one.
        PromotionToken returnedPromotionToken = dao.findByCode(promotionCode);

        Assert.assertNotNull(returnedPromotionToken);
        Assert.assertEquals(promotionToken, returnedPromotionToken);
    }

    @Test
    public void testfindAllByCampaign() throws Exception {
        PromotionToken promotionToken = initializeEntity();
        CampaignPromotion campaignPromotion = promotionToken.getCampaignPromotion();
        List<PromotionToken> listPromotionTokens = dao.findAllByCampaign(campaignPromotion);

        Assert.assertNotNull(listPromotionTokens);
        // The campaign was created in this token's own createEntity call, so exactly one token
        // should refer to it.
        Assert.assertEquals(1, listPromotionTokens.size()); // only one value should be found
        PromotionToken promotionTokenFound = listPromotionTokens.get(0);
        Assert.assertNotNull(promotionTokenFound);
        Assert.assertEquals(promotionToken, promotionTokenFound);
    }
}
