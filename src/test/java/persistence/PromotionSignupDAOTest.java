/*
 * Tests PromotionSignupDAO. createEntity builds a signup whose campaign and promotion token are
 * saved first through their own DAOs. The expected company and email go into the shared closure
 * map, so validate and validateUpdate compare against whichever values were set last. Two finder
 * tests look the entity up by its token and by its email.
 */
package persistence;

import com.vmops.model.CampaignPromotion;
import com.vmops.model.PromotionSignup;
import com.vmops.model.PromotionToken;
import com.vmops.persistence.CampaignPromotionDAO;
import com.vmops.persistence.PromotionSignupDAO;
import com.vmops.persistence.PromotionTokenDAO;

import java.util.Currency;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PromotionSignupDAOTest extends DAOTestBase<PromotionSignup> {

    @Autowired
    private CampaignPromotionDAO cmpdao;
    @Autowired
    private PromotionTokenDAO tokendao;
    @Autowired
    private PromotionSignupDAO dao;

    public PromotionSignupDAOTest() {
    }

    @PostConstruct
    public void init() {
        // Hands the injected DAO to the base class once Spring has filled the field.
        this.setDao(dao);
    }

    @Override
    protected PromotionSignup createEntity() throws Exception {
        // The random suffix varies the name on each call, e.g. "test905"; company and email are
        // fixed.
        PromotionSignup promotionSignup =
                new PromotionSignup("test" + random.nextInt(), "Example Corp",
                "PromotionSignUp@company.example");

        promotionSignup.setCreateBy(getRootUser());
        // Currency.getInstance takes an ISO 4217 code and throws IllegalArgumentException for an
        // unknown one.
        promotionSignup.setCurrency(Currency.getInstance("USD"));
        promotionSignup.setPhone("9999999999");
        // insert campaign data to DB
        CampaignPromotion campaignPromotion = new CampaignPromotion();
        campaignPromotion.setCode("USD" + random.nextInt());
        campaignPromotion.setCreateBy(getRootUser());
        // The campaign is saved before the token that references it, and the token is saved before
        // the signup is linked to it, so each reference points at a persisted row.
        cmpdao.save(campaignPromotion); // data inserted to DB

        // insert data to PromotionToken
        PromotionToken promotionToken = new PromotionToken(campaignPromotion, "USD" + random.nextInt());
        promotionToken.setCreateBy(getRootUser());
        tokendao.save(promotionToken); // data inserted to DB

        promotionSignup.setPromotionToken(promotionToken);

        // Records the values that validate expects; updateEntity overwrites these same keys.
        closure.put("company", promotionSignup.getCompany());
        closure.put("email", promotionSignup.getEmail());
        return promotionSignup;
    }

    @Override
    protected PromotionSignup copyEntity(PromotionSignup entity) throws Exception {
        // Builds a new instance with the same name, company and email, sharing the campaign,
        // creator and token references.
        PromotionSignup promotionSignup = new PromotionSignup(entity.getName(),
                entity.getCompany(), entity.getEmail());
        promotionSignup.setCampaignPromotion(entity.getCampaignPromotion());
        promotionSignup.setCreateBy(entity.getCreateBy());
        promotionSignup.setPhone(entity.getPhone());
        promotionSignup.setPromotionToken(entity.getPromotionToken());
        return promotionSignup;
    }

    @Override
    protected void updateEntity(PromotionSignup entity) throws Exception {
        entity.setCompany("Example Corp2");
        entity.setEmail("PromotionSignUp2@company.example");
        // Refreshing closure makes validateUpdate expect the new company and email rather than the
        // ones from createEntity.
        closure.put("company", entity.getCompany());
        closure.put("email", entity.getEmail());
    }

    @Override
    protected void validate(PromotionSignup entity) throws Exception {
        Assert.assertEquals(closure.get("company"), entity.getCompany());
        Assert.assertEquals(closure.get("email"), entity.getEmail());
        Assert.assertNotNull(entity.getName());
    }

    @Override
    protected void validateUpdate(PromotionSignup entity) throws Exception {
        Assert.assertEquals(closure.get("company"), entity.getCompany());
        Assert.assertEquals(closure.get("email"), entity.getEmail());
        Assert.assertNotNull(entity.getName());
    }

    @Test
    public void testfindByToken() throws Exception {
        PromotionSignup promotionSignup = initializeEntity();
        PromotionToken token = promotionSignup.getPromotionToken();

        // Each createEntity call makes its own token, so looking up by that token should return
        // this signup.
        PromotionSignup returnedPromotionSignup = dao.findByToken(token);

        Assert.assertNotNull(returnedPromotionSignup);
        Assert.assertEquals(promotionSignup, returnedPromotionSignup);
    }

    @Test
    public void testfindByEmail() throws Exception {
        PromotionSignup promotionSignup = initializeEntity();
        String email = promotionSignup.getEmail();

        // Looks the signup up by the email set in createEntity; the result must equal the
        // initialized entity.
        PromotionSignup returnedPromotionSignup = dao.findByEmail(email);

        Assert.assertNotNull(returnedPromotionSignup);
        Assert.assertEquals(promotionSignup, returnedPromotionSignup);
    }
}
