/*
 * Exercises the Channel DAO through the shared DAO test base, and adds tests for lookups by name,
 * by param and by product bundle. createEntity and updateEntity record the expected name and type
 * in the inherited closure map. validate and validateUpdate compare the entity's type with the
 * type last recorded there, so after updateEntity they expect RESELLER rather than PARTNER.
 * testfindByProductBundle relies on bundle 2 existing in the test data with exactly four channels.
 */
package persistence;

import com.vmops.model.Channel;
import com.vmops.model.ProductBundle;
import com.vmops.persistence.ChannelDAO;
import com.vmops.persistence.ProductBundleDAO;
import com.vmops.persistence.SearchParams;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Test class for ChannelDAO.
 */
public class ChannelDAOTest extends DAOTestBase<Channel> {

    /** The dao. */
    @Autowired
    private ChannelDAO dao;
    
    /**
     * Used only to load the bundle that testfindByProductBundle searches by.
     */
    @Autowired
    ProductBundleDAO productBundleDAO;

    /**
     * Registers the DAO under test.
     */
    @PostConstruct
    public void init() {
        // @PostConstruct runs after Spring has injected the fields, so the base class receives the
        // injected DAO rather than null.
        setDao(dao);
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#createEntity()
     */
    @Override
    protected Channel createEntity() throws Exception {
        // Appending the current date's text makes names differ between runs. Date.toString has
        // one-second resolution, so two channels created in the same second get the same name.
        Channel channel = new Channel("Test Chanel" + new Date(), Channel.ChannelType.PARTNER);
        closure.put("name", channel.getName());
        closure.put("channelType", channel.getType());
        return channel;
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#copyEntity
     */
    @Override
    protected Channel copyEntity(Channel channel) throws Exception {
        // Builds a fresh Channel from only the name and type of the given one.
        return new Channel(channel.getName(), channel.getType());
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#updateEntity
     */
    @Override
    protected void updateEntity(Channel channel) throws Exception {
        // Switching from PARTNER to RESELLER and recording the new type lets validateUpdate tell
        // whether the change was persisted.
        channel.setType(Channel.ChannelType.RESELLER);
        closure.put("channelType", channel.getType());
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#validate
     */
    @Override
    protected void validate(Channel channel) throws Exception {
        // The expected type is whichever value createEntity or updateEntity stored last.
        Assert.assertEquals(closure.get("channelType"), channel.getType());
        Assert.assertNotNull(channel.getName());
        Assert.assertNotNull(channel.getType());

    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#validateUpdate
     */
    @Override
    protected void validateUpdate(Channel channel) throws Exception {
        Assert.assertEquals(closure.get("channelType"), channel.getType());
        Assert.assertNotNull(channel.getName());
    }

    /**
     * Test find by type id.
     *
     * @throws Exception the exception
     */
    @Test
    public void testFindByTypeId() throws Exception {
        // The entity's name and param drive the two lookups below, and both must find a match.
        Channel channel = initializeEntity();
        Channel findChannelName = dao.findByName(channel.getName());
        Assert.assertNotNull(findChannelName);

        Channel findChannelParam = dao.findByParam(channel.getParam());
        Assert.assertNotNull(findChannelParam);

    }
    
    @Test
    public void testfindByProductBundle(){
        // Reads from the first row and takes at most 10, so a larger match set would be cut to 10
        // before the size check.
        SearchParams params=new SearchParams();
        params.setMaxResults(10);
        params.setStart(0);
        ProductBundle bundle=productBundleDAO.find(2L);
        List<Channel> channelList = channelDAO.findByProductBundle(params, bundle);
        Assert.assertNotNull(channelList);
        // Four is the count the test data must link to bundle 2, and it fits within the page size
        // of 10.
        Assert.assertEquals(4,channelList.size());
    }

}
