/*
 * Runs the shared DAO tests for ChargeRecurrenceFrequency, supplying how to create, copy, update
 * and check one, and adds a lookup by name. copyEntity and updateEntity save and flush through the
 * DAO themselves, while createEntity only builds the object. The checks rely on fields being
 * present and on fixed literal values rather than on the closure map. Name, display name and
 * description each get an independent random suffix from 0 to 999, so two entities in one run can
 * share a name.
 */
package persistence;

import com.vmops.model.ChargeRecurrenceFrequency;
import com.vmops.persistence.ChargeRecurrenceFrequencyDAO;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class ChargeRecurrenceFrequencyDAOTest.
 */
public class ChargeRecurrenceFrequencyDAOTest extends DAOTestBase<ChargeRecurrenceFrequency> {

    /** The dao. */
    @Autowired
    private ChargeRecurrenceFrequencyDAO dao;
    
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
    protected ChargeRecurrenceFrequency createEntity() throws Exception {
        ChargeRecurrenceFrequency chargerecurrencefrequency = new ChargeRecurrenceFrequency();
        chargerecurrencefrequency.setName("NAME" + Integer.toString(random.nextInt(1000)));
        chargerecurrencefrequency.setDisplayName("DISPLAY_NAME" + Integer.toString(random.nextInt(1000)));
        // nextInt(15) gives 0 to 14. Taking % 12 folds 12 to 14 back to 0 to 2, and adding 1 gives
        // 1 to 12 months; for example, 13 % 12 + 1 = 2. Months 1 to 3 are therefore twice as
        // likely as the others, and the value is never 0, which validate requires.
        chargerecurrencefrequency.setFrequencyInMonths((long) (random.nextInt(15) % 12 + 1));
        chargerecurrencefrequency.setDescription("DESCRIPTION" + Integer.toString(random.nextInt(1000)));

        return chargerecurrencefrequency;
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#copyEntity
     */
    @Override
    protected ChargeRecurrenceFrequency copyEntity(ChargeRecurrenceFrequency chargerecurrencefrequency) throws Exception {

        ChargeRecurrenceFrequency newchargerecurrencefrequency = new ChargeRecurrenceFrequency();
        newchargerecurrencefrequency.setName(chargerecurrencefrequency.getName());
        newchargerecurrencefrequency.setDisplayName(chargerecurrencefrequency.getDisplayName());
        newchargerecurrencefrequency.setFrequencyInMonths(chargerecurrencefrequency.getFrequencyInMonths());
        newchargerecurrencefrequency.setDescription(chargerecurrencefrequency.getDescription());

        // The copy is saved and flushed before it is returned, so the insert reaches the database
        // and any constraint error shows up inside this call.
        dao.save(newchargerecurrencefrequency);
        dao.flush();

        return newchargerecurrencefrequency;
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#updateEntity
     */
    @Override
    protected void updateEntity(ChargeRecurrenceFrequency chargerecurrencefrequency) throws Exception {
        chargerecurrencefrequency.setName("NEW_NAME");
        chargerecurrencefrequency.setDisplayName("NEW_DISPLAY_NAME");

        // Flushing writes the new names to the database before validateUpdate reads them.
        dao.save(chargerecurrencefrequency);
        dao.flush();
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#validate
     */
    @Override
    protected void validate(ChargeRecurrenceFrequency chargerecurrencefrequency) throws Exception {
        boolean expected = false;

        // All four references must be non-null and the frequency nonzero. A null id makes validate
        // fail for an entity that was never given one.
        if (chargerecurrencefrequency.getDescription() != null
                && chargerecurrencefrequency.getDisplayName() != null
                && chargerecurrencefrequency.getId() != null
                && chargerecurrencefrequency.getName() != null
                && chargerecurrencefrequency.getFrequencyInMonths() != 0)
            expected = true;

        Assert.assertEquals(expected, true);
    }

    /* (non-Javadoc)
     * @see persistence.DAOTestBase#validateUpdate
     */
    @Override
    protected void validateUpdate(ChargeRecurrenceFrequency chargerecurrencefrequency) throws Exception {
        // Compares against the fixed strings set in updateEntity. A null name would throw
        // NullPointerException and report the test as an error.
        Assert.assertTrue(chargerecurrencefrequency.getName().equals("NEW_NAME"));
        Assert.assertTrue(chargerecurrencefrequency.getDisplayName().equals("NEW_DISPLAY_NAME"));
    }

    /**
     * TestfindByName.
     *
     * @throws Exception the exception
     */
    @Test
    public void TestfindByName() throws Exception {

        // create entity
        ChargeRecurrenceFrequency chargerecurrencefrequency = createEntity();
        // createEntity does not persist, so this test saves and flushes before querying.
        dao.save(chargerecurrencefrequency);
        dao.flush();

        // Find a ChargeRecurrenceFrequency
        ChargeRecurrenceFrequency found = dao.findByName(chargerecurrencefrequency.getName());
        // Uses the entity's equals method. A null result throws NullPointerException instead of
        // failing the assertion.
        Assert.assertTrue(found.equals(chargerecurrencefrequency));
    }
}
