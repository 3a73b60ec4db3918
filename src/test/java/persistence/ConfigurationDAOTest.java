/*
 * Runs the shared DAO tests for Configuration and adds lookups by name and by module and
 * component. createEntity and updateEntity both save and flush, and copyEntity delegates to the
 * entity's own copyThisConfiguration. The checks rely on fields being present and on fixed literal
 * values rather than on closure. The two extra tests wrap any exception from createEntity or the
 * lookup in an AssertionError.
 */
package persistence;

import com.vmops.model.Configuration;
import com.vmops.persistence.ConfigurationDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class ConfigurationDAOTest.
 */
public class ConfigurationDAOTest extends DAOTestBase<Configuration> {

    /** The dao. */
    @Autowired
    private ConfigurationDAO dao;

    /**
     * Registers the DAO under test.
     */
    @PostConstruct
    public void init() {
        setDao(dao);
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#createEntity()
     */
    @Override
    protected Configuration createEntity() throws Exception {
        Configuration configuration = new Configuration();
        configuration.setModule("Server");
        configuration.setComponent("Portal");
        // Two random numbers from 0 to 999 are joined without a separator; for example, 12 and 345
        // give NAME12345, and 123 and 45 give the same name, so collisions are possible.
        configuration.setName("NAME" + Integer.toString(random.nextInt(1000)) + Integer.toString(random.nextInt(1000))); 
        // All four flags start false.
        configuration.setIsCurrentlyEncrypted(false);
        configuration.setIsEncryptionRequired(false);
        configuration.setIsReadOnly(false);
        configuration.setIsRestartRequired(false);
        // Saving and flushing here means the entity has been written to the database before any
        // lookup in this class runs.
        dao.save(configuration);
        dao.flush();
        return configuration;
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#copyEntity
     */
    @Override
    protected Configuration copyEntity(Configuration configuration) throws Exception {

        return configuration.copyThisConfiguration();

    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#updateEntity
     */
    @Override
    protected void updateEntity(Configuration configuration) throws Exception {
        configuration.setComponent("NEW_COMPONENT");
        configuration.setModule("NEW_MODULE");
        configuration.setName("NEW_NAME");
        dao.save(configuration);
        dao.flush();
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#validate
     */
    @Override
    protected void validate(Configuration configuration) throws Exception {

        boolean expected = false;
        // Requires a non-null id as well as non-null component, module and name.
        if (configuration.getId() != null
                && configuration.getComponent() != null
                && configuration.getModule() != null && configuration.getName() != null) {
            expected = true;
        }

        Assert.assertEquals(expected, true);

    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#validateUpdate
     */
    @Override
    protected void validateUpdate(Configuration configuration) throws Exception {
        Assert.assertTrue(configuration.getComponent().equals("NEW_COMPONENT"));
        Assert.assertTrue(configuration.getModule().equals("NEW_MODULE"));
        Assert.assertTrue(configuration.getName().equals("NEW_NAME"));
    }

    /**
     * TestfindByName.
     */
    @Test
    public void TestfindByName() {
        // Any exception, including a failed lookup or a null result, fails the test.
        try {
        	Configuration  configuration = createEntity();
            // find by name
            Configuration found = dao.findByName(configuration.getName());
            Assert.assertTrue(found.equals(configuration));  	
		} catch (Exception E) {
			throw new AssertionError(E);
		}
    }

    /**
     * TestfindByModule.
     */
    @Test
    public void TestfindByModule() {
        try {
        	Configuration  configuration = createEntity();
            // find by module
            List<Configuration> list = dao.findByModule(configuration.getModule(), configuration.getComponent());
            Assert.assertTrue(list.size() > 0);
            
		} catch (Exception E) {
			throw new AssertionError(E);
		}
    }
}
