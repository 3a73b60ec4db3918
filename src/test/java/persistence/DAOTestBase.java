/*
 * Provides the abstract base for DAO tests. A subclass injects its GenericDAO through setDao and
 * supplies hooks for creating, copying, updating and validating an entity; the inherited tests
 * then use that DAO to create, find, update, delete, list, page, count and query by criteria.
 * initializeEntity is the shared setup path: it creates, saves, flushes, reloads by id, refreshes
 * and validates an entity. The closure map is rebuilt before each test and dropped after it, which
 * gives the hooks a per-test place to keep expected values. Session helpers act on the Hibernate
 * session from the injected factory, and the validator helpers check Spring validation errors for
 * an entity.
 */
package persistence;

import com.vmops.model.EntityBase;
import com.vmops.persistence.GenericDAO;
import com.vmops.persistence.SearchParams;

import common.TestsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import junit.framework.AssertionFailedError;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.CacheMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.orm.ObjectRetrievalFailureException;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

public abstract class DAOTestBase<T extends EntityBase> extends TestsBase {
    private GenericDAO<T> dao;
    private SessionFactory factory;
    /**
     * Holds expected values that the create and update hooks write and the validate hooks read; it
     * is null outside a test.
     */
    protected Map<Object, Object> closure;

    /**
     * Spring validator that verifyInvalid and verifyValid run against an entity.
     */
    @Resource(name = "validator")
    Validator validator;

    public SessionFactory getFactory() {
        return factory;
    }

    @Resource(name = "sessionFactory")
    @Required
    public void setFactory(SessionFactory factory) {
        this.factory = factory;
    }

    public GenericDAO<T> getDAO() {
        return this.dao;
    }

    protected void setDao(GenericDAO<T> dao) {
        this.dao = dao;
    }

    public void beginTx() {
        // Opens a transaction on the current session and then sets REFRESH cache mode, in which
        // Hibernate adds rows it loads to the second-level cache but never reads from that cache.
        getSession().beginTransaction();
        setRefreshCacheMode();
    }

    public void commit() {
        getSession().getTransaction().commit();
    }

    public void flush() {
        getSession().flush();
    }

    public void clear() {
        getSession().clear();
    }

    public void setRefreshCacheMode() {
        getSession().setCacheMode(CacheMode.REFRESH);
    }

    public void refresh(Object object) {
        getSession().refresh(object);
    }

    public void evict(Object object) {
        getSession().evict(object);
    }

    public Session getSession() {
        // The true flag lets SessionFactoryUtils create a session when none is bound to the
        // thread; each helper calls this again, so they all act on the thread's session when one
        // is bound.
        return SessionFactoryUtils.getSession(this.factory, true);
    }

    public void rollback() {
        // Does nothing when no transaction is active; otherwise it flushes pending changes if the
        // session is dirty, and it rolls back in the finally block so the transaction still ends
        // if the flush throws.
        if (getSession().getTransaction().isActive()) {
            try {
                if (getSession().isDirty()) {
                    flush();
                }
            } finally {
                getSession().getTransaction().rollback();
            }
        }
    }

    protected void initClosure() {
        this.closure = new HashMap<Object, Object>();
    }

    protected void clearClosure() {
        this.closure = null;
    }

    @BeforeClass
    public static void initSession() {
    }

    @Before
    public void setUp() {
        // Builds a fresh, empty map before the fixtures, so no expected value carries over from an
        // earlier test.
        initClosure();
        initFixtures();
    }

    @After
    public void tearDown() {
        clearClosure();
    }

    @PostConstruct
    public void initFixtures() {

    }

    protected abstract T createEntity() throws Exception;

    protected abstract T copyEntity(T entity) throws Exception;

    protected abstract void validate(T entity) throws Exception;

    protected abstract void updateEntity(T entity) throws Exception;

    protected abstract void validateUpdate(T entity) throws Exception;

    protected Map<String, Object> newConditions() {
        return new HashMap<String, Object>();
    }

    protected T initializeEntity() throws Exception {
        T entity = createEntity();
        getDAO().save(entity);
        // The id is read right after save and before the flush, so it relies on save having
        // assigned the id.
        Long id = entity.getId();
        // Flushes first so the row is written, then reloads it by id and refreshes it from the
        // database, so validate sees the stored state rather than only the in-memory values.
        flush();
        entity = getDAO().find(id, false);
        getDAO().refresh(entity);
        Assert.assertNotNull(entity);
        validate(entity);
        return entity;
    }

    @Test
    @Transactional
    public void testCreate() throws Exception {
        initializeEntity();
    }

    /**
     * Ensures that hashCode and equals work as expected
     *
     * @throws Exception
     */
    @Test
    @Transactional
    public void testObjectMethods() throws Exception {
        // The copy must have the same hash code as the loaded entity, be equal to it and to
        // itself, and be unequal to null and to an unrelated String.
        T found = initializeEntity();
        T expected = copyEntity(found);
        // Prints both objects to stderr so the values can be compared when an assertion below
        // fails.
        System.err.println(expected.toString() + "\n" + found.toString());
        junit.framework.Assert.assertEquals(expected.hashCode(), found.hashCode());
        junit.framework.Assert.assertTrue(expected.equals(found));
        junit.framework.Assert.assertTrue(expected.equals(expected));
        junit.framework.Assert.assertFalse(expected.equals(null));
        junit.framework.Assert.assertFalse(expected.equals("test"));
        // Waits two seconds before creating a second entity, so values taken from the clock differ
        // between the two; the second entity must not equal the copy of the first.
        Thread.sleep(2000);
        T another = initializeEntity();
        junit.framework.Assert.assertFalse(expected.equals(another));
    }

    /**
     * The test passes only if this exception escapes the method; the delete happens in the finally
     * block, and the lookup that follows it is where the exception is expected.
     */
    @Test(expected = ObjectRetrievalFailureException.class)
    @Transactional
    public void testCommitAndDelete() throws Exception {
        T entity = initializeEntity();
        Long id = entity.getId();

        // Verify that find(id) working.
        T entity1 = getDAO().find(id);
        Assert.assertNotNull(entity1);
        validate(entity1);

        // Also checks the overload of find that takes the id as a String.
        T entity2 = getDAO().find(id.toString());
        Assert.assertNotNull(entity2);
        validate(entity2);

        // Verify that find(id) retrieves the persistent object
        T entity3 = null;
        try {
            entity3 = getDAO().find(id, false);
            Assert.assertNotNull(entity3);
            validate(entity3);
        } finally {
            // Deletes in the finally block so the row is removed even if validate throws.
            if (entity3 != null) {
                getDAO().delete(entity3);
            }
        }
        T entity4 = getDAO().find(id, true);
        Assert.assertNull("Entity not null " + entity4.getId(), entity4);
    }

    @Test
    @Transactional
    public void testUpdate() throws Exception {
        T entity = initializeEntity();
        Thread.sleep(1000);
        // ensure that the updated time is different
        updateEntity(entity);
        flush();
        // Reloads the entity by id after the flush, so validateUpdate checks values that were
        // written to the database.
        entity = getDAO().find(entity.getId(), false);
        // Refresh from database to ensure we can reproduce the save to the
        // database
        getDAO().refresh(entity);
        validateUpdate(entity);
    }

    @Test
    @Transactional
    public void testFindAllByIds() throws Exception {
        List<Long> ids = new ArrayList<Long>();
        // Saves ten entities and keeps only the ids from i = 0, 2, 4, 6 and 8, which is five ids;
        // findAll with those ids must return exactly those five rows.
        for (int i = 0; i < 10; i++) {
            T entity = createEntity();
            Thread.sleep(10); // ensure that the updated time is different
            getDAO().save(entity);
            if ((i % 2) == 0) {
                ids.add(entity.getId());
            }
        }
        // Search for only even number items we added
        List<T> entities = getDAO().findAll(null, ids.toArray(new Long[ids.size()]));
        Assert.assertEquals("ResultSet does not contain correct number of values", ids.size(), entities.size());
        // All results should be even number items we created
        for (T entity : entities) {
            Assert.assertTrue("Unexpected entity in result " + entity.getId(), ids.contains(entity.getId()));
        }
    }

    @Test
    @Transactional
    public void testFindAll() throws Exception {
        List<String> ids = new ArrayList<String>();
        // Collects the ids that exist before the test, so the final listing must contain those
        // plus the ten new ones; ids are compared as strings.
        List<T> entities = getDAO().findAll(null);
        for (T entity : entities) {
            ids.add(entity.getId().toString());
        }
        for (int i = 0; i < 10; i++) {
            T entity = createEntity();
            Thread.sleep(10); // ensure that the updated time is different
            getDAO().save(entity);
            ids.add(entity.getId().toString());
        }
        entities = getDAO().findAll(null);
        Assert.assertEquals("ResultSet does not contain correct number of values", ids.size(), entities.size());
        for (T entity : entities) {
            Assert.assertTrue("Unexpected entity in result " + entity.getId(), ids.contains(entity.getId().toString()));
        }
    }

    @Test
    @Transactional
    public void testParams() throws Exception {
        // Creates twenty rows, so the paged cases below, which start at 1 and take 5, have enough
        // rows to fill a page.
        for (int i = 0; i < 20; i++) {
            T entity = createEntity();
            Thread.sleep(10); // ensure that the updated time is different
            getDAO().save(entity);
        }
        SearchParams params = new SearchParams();
        List<T> entities = getDAO().findAll(params);
        verifyParamsQueryResults(params, entities);

        // sorting asc
        params.setOrderBy("id", SearchParams.Order.ASC);
        entities = getDAO().findAll(params);
        verifyParamsQueryResults(params, entities);

        // sorting desc
        params.setOrderBy("id", SearchParams.Order.DESC);
        entities = getDAO().findAll(params);
        verifyParamsQueryResults(params, entities);

        // start paging and limit max results
        params.setOrderBy("id", SearchParams.Order.ASC);
        params.setStart(1);
        params.setMaxResults(5);
        entities = getDAO().findAll(params);
        verifyParamsQueryResults(params, entities);

        // try to use strings instead of ints
        params.setStart("5");
        params.setMaxResults("5");
        entities = getDAO().findAll(params);
        verifyParamsQueryResults(params, entities);

        // no limit on max results
        params.setMaxResults(0);
        entities = getDAO().findAll(params);
        junit.framework.Assert.assertEquals(getDAO().findAll(null).size(), entities.size());
    }

    /**
     * Checks that the size equals max results when that is positive, and that ids strictly
     * increase for ASC and strictly decrease for any other order. Starting at 0 or Long.MAX_VALUE
     * lets the first id pass; for example, ASC with ids 3, 5, 8 checks 0<3, then 3<5, then 5<8.
     */
    private void verifyParamsQueryResults(SearchParams params, List<T> entities) {
        long prevId = (params.getOrder() == SearchParams.Order.ASC) ? 0 : Long.MAX_VALUE;
        if (params.getMaxResults() > 0) {
            junit.framework.Assert.assertEquals(params.getMaxResults(), entities.size());
        }
        for (T entity : entities) {
            if (params.getOrder() == SearchParams.Order.ASC) {
                junit.framework.Assert.assertTrue(prevId < entity.getId());
            } else {
                junit.framework.Assert.assertTrue(prevId > entity.getId());
            }
            prevId = entity.getId();
        }
    }

    @Test
    @Transactional
    public void testFindByCriteria() throws Exception {
        T entity = initializeEntity();
        Map<String, Object> parameters = newConditions();
        // An exact id condition must match exactly one row, and that row must be the entity just
        // created.
        parameters.put("id", entity.getId());
        List<T> list = getDAO().findByCriteria(null, parameters);
        Assert.assertEquals("Expected one hit", 1L, list.size());
        Assert.assertEquals("Expected to get back what I created", entity.getId(), list.get(0).getId());
        validate(list.get(0));
    }

    @Test
    @Transactional
    public void testFindByQuery() throws Exception {
        Map<String, Object> parameters = newConditions();
        T entity = initializeEntity();
        parameters.put("id", entity.getId());
        // Builds an HQL query from the entity's runtime class name and binds the id as a named
        // parameter; the single result must also equal the entity.
        List<T> list = getDAO().findByQuery("from " + entity.getClass().getName() + " where id = :id", parameters,
                null);
        Assert.assertEquals("Expected one hit", 1L, list.size());
        Assert.assertEquals("Expected to get back what I created", entity.getId(), list.get(0).getId());
        Assert.assertEquals(entity, list.get(0));
    }

    @Test
    @Transactional
    public void testCount() throws Exception {
        // count() must match the size of the full listing before inserting, and be exactly ten
        // larger after the inserts are flushed.
        int expected = getDAO().findAll(null).size();
        junit.framework.Assert.assertEquals(expected, getDAO().count());
        for (int i = 0; i < 10; i++) {
            T entity = createEntity();
            Thread.sleep(10); // ensure that the updated time is different
            getDAO().save(entity);
        }
        getDAO().flush();
        junit.framework.Assert.assertEquals(expected + 10, getDAO().count());
    }

    @Test
    @Transactional
    public void testConditions() throws Exception {
        List<Long> ids = new ArrayList<Long>();
        SearchParams params = new SearchParams();
        // A max of 0 removes the limit, so every matching row is returned and the counts below
        // cover the whole table.
        params.setMaxResults(0);
        List<T> entities = getDAO().findAll(null);
        for (T entity : entities) {
            ids.add(entity.getId());
        }
        for (int i = 0; i < 10; i++) {
            T entity = createEntity();
            Thread.sleep(10); // ensure that the updated time is different
            getDAO().save(entity);
            ids.add(entity.getId());
        }
        // After sorting, index 5 holds the sixth-smallest id. For example, with ids 1 to 10,
        // ids.get(5) is 6: lt returns 5 rows, gt returns size minus 6 = 4 rows, le returns 6 rows,
        // and ge returns size minus 5 = 5 rows.
        Collections.sort(ids);

        // test ne
        Map<String, Object> conditions = newConditions();
        // The suffix after the underscore selects the comparison; excluding the smallest id must
        // leave exactly one row fewer than the total.
        conditions.put("id_ne", ids.get(0));
        List<T> list = getDAO().findByCriteria(params, conditions);
        Assert.assertEquals("Expected one less hit", ids.size() - 1, list.size());
        for (T entity : list) {
            junit.framework.Assert.assertNotSame(ids.get(0), entity.getId());
        }

        // test lt
        conditions = newConditions();
        conditions.put("id_lt", ids.get(5));
        list = getDAO().findByCriteria(params, conditions);
        Assert.assertEquals(5, list.size());
        for (T entity : list) {
            junit.framework.Assert.assertTrue(ids.get(5) > entity.getId());
        }

        // test gt
        conditions = newConditions();
        conditions.put("id_gt", ids.get(5));
        list = getDAO().findByCriteria(params, conditions);
        Assert.assertEquals(ids.size() - 6, list.size());
        for (T entity : list) {
            junit.framework.Assert.assertTrue(ids.get(5) < entity.getId());
        }

        // test le
        conditions = newConditions();
        conditions.put("id_le", ids.get(5));
        list = getDAO().findByCriteria(params, conditions);
        Assert.assertEquals(6, list.size());
        for (T entity : list) {
            junit.framework.Assert.assertTrue(ids.get(5) >= entity.getId());
        }

        // test ge
        conditions = newConditions();
        conditions.put("id_ge", ids.get(5));
        list = getDAO().findByCriteria(params, conditions);
        Assert.assertEquals(ids.size() - 5, list.size());
        for (T entity : list) {
            junit.framework.Assert.assertTrue(ids.get(5) <= entity.getId());
        }

        // test between
        conditions = newConditions();
        // Between includes both ends, so the ids at indexes 5, 6 and 7 give three rows.
        conditions.put("id_between", new Long[] { ids.get(5), ids.get(7) });
        list = getDAO().findByCriteria(params, conditions);
        Assert.assertEquals(3, list.size());
        for (T entity : list) {
            junit.framework.Assert.assertTrue(ids.get(5) <= entity.getId());
            junit.framework.Assert.assertTrue(ids.get(7) >= entity.getId());
        }
    }

    @Test
    @Transactional
    public void testFindOneByCriteria() throws Exception {
        GenericDAO<T> entityDAO = getDAO();
        T entity = initializeEntity();
        Map<String, Object> parameters = newConditions();
        parameters.put("id", entity.getId());
        // With an exact id condition, the single distinct result must be the created entity.
        T result = entityDAO.findDistinctByCriteria(parameters);
        Assert.assertEquals("Expected to get back what I created", entity.getId(), result.getId());
        validate(result);
    }

    /**
     * Verify that given entity properties with given values are invalid.
     *
     * @param entity
     *            object to validate
     * @param testField
     *            field to test
     * @param testvalue
     *            value under test, logged when the check fails
     * @param codeList
     *            list of validation error codes with the testField is invalid.
     */
    protected void verifyInvalid(String testField, Object testvalue, String codeList, T entity) {
        // BindException serves as the Errors holder, under the object name "invalid".
        Errors errors = new BindException(entity, "invalid");
        validator.validate(entity, errors);
        try {
            junit.framework.Assert.assertTrue(errors.hasErrors());
            junit.framework.Assert.assertTrue(errors.hasFieldErrors(testField));
            // Splits the code list on commas and spaces, so "NotNull, Size" gives two codes. The
            // entity's total error count must equal the number of codes, and every error on
            // testField must carry one of them.
            String codes[] = StringUtils.split(codeList, ", ");
            junit.framework.Assert.assertEquals(codes.length, errors.getErrorCount());
            for (FieldError error : errors.getFieldErrors(testField)) {
                String code = error.getCode();
                int index = ArrayUtils.indexOf(codes, code);
                junit.framework.Assert.assertTrue(index != -1);
            }
        } catch (AssertionFailedError er) {
            // Logs the errors along with the tested value before rethrowing, so the test still
            // fails but the output shows why.
            displayErrors(testvalue, errors);
            throw er;
        }
    }

    protected void verifyValid(T entity, Object testvalue) {
        Errors errors = new BindException(entity, "valid");
        validator.validate(entity, errors);
        try {
            // Passes only when the validator reports no errors at all, on any field or on the
            // object itself.
            junit.framework.Assert.assertFalse(errors.hasErrors());
        } catch (AssertionFailedError er) {
            displayErrors(testvalue, errors);
            throw er;
        }
    }

    /**
     * Logs the error count and the test value, then each error's codes; for field errors it also
     * logs the field name and the rejected value, printing "null" when that value is null.
     */
    private void displayErrors(Object testvalue, Errors errors) {
        logger.warn("### Error count " + errors.getErrorCount());
        logger.warn("### Error test value " + testvalue);
        for (ObjectError error : errors.getAllErrors()) {
            logger.warn("### Errors are" + StringUtils.join(error.getCodes(), ","));
            if (error instanceof FieldError) {
                logger.warn("### FieldName is " + ((FieldError) error).getField());
                logger.warn("### RejectedValue is " + (((FieldError) error).getRejectedValue() == null ? "null"
                        : ((FieldError) error).getRejectedValue()));
            }
        }
    }

}
