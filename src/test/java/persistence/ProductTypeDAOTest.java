/*
 * Exercises ProductTypeDAO against the database through DAOTestBase, supplying the create, copy,
 * update and validate overrides for ProductType plus three finder tests. The injected dao is
 * handed to the base class in init. Each finder test saves a fresh entity, flushes, then queries.
 * Names carry a random suffix so that repeated saves do not share a name.
 */
package persistence;

import com.vmops.model.ProductType;
import com.vmops.persistence.ProductTypeDAO;

import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ProductTypeDAOTest extends DAOTestBase<ProductType> {

    @Autowired
    private ProductTypeDAO dao;

    public ProductTypeDAOTest() {
    }

    /**
     * Runs after Spring injects dao, so setDao receives the autowired instance rather than a null
     * field.
     */
    @PostConstruct
    public void init() {
        this.setDao(dao);
    }

    @Override
    protected ProductType createEntity() throws Exception {
        // random.nextInt() may be negative, so a draw of -42 gives "NEW_PRODUCT_TYPE-42"; the new
        // type starts out dynamic.
        return new ProductType("NEW_PRODUCT_TYPE" + Integer.toString(random.nextInt()), true);
    }

    @Override
    protected ProductType copyEntity(ProductType productType) throws Exception {
        // Copies only name and dynamic, so the copy has no id and no base type.
        return new ProductType(productType.getName(), productType.getDynamic());
    }

    @Override
    protected void updateEntity(ProductType productType) throws Exception {
        productType.setName("NEWER_PRODUCT_TYPE");
        productType.setDynamic(false);
    }

    @Override
    protected void validate(ProductType productType) throws Exception {
        // Passes only when dynamic, name and id are all non-null; a null id means the entity was
        // never assigned one.
        boolean expected = false;

        if ((productType.getDynamic() != null) && (productType.getName() != null)
                && (productType.getId() != null)) {
            //verify that it is present in the database
            expected = true;
        }
        Assert.assertEquals(expected, true);

    }

    @Override
    protected void validateUpdate(ProductType productType) throws Exception {
        String actualName = productType.getName();
        // Both values must match what updateEntity set: dynamic false and the fixed name
        // "NEWER_PRODUCT_TYPE".
        boolean actualDynamic = productType.getDynamic();
        Assert.assertEquals(false, actualDynamic);
        Assert.assertEquals("NEWER_PRODUCT_TYPE", actualName);
    }

    @Test
    public void TestfindByDynamic() {
        try {
            ProductType expected = createEntity();
            expected.setDynamic(true);
            dao.save(expected);
            // Flushing writes the pending insert before the query runs, so the query can see the
            // new row.
            dao.flush();
            List<ProductType> list = dao.findByDynamic(true);
            Iterator<ProductType> it = list.iterator();

            // Every returned row must be dynamic, including rows already in the database.
            while (it.hasNext()) {
                boolean flag = it.next().getDynamic();
                Assert.assertTrue(flag);
            }
        } catch (Exception E) {
            // Wraps checked exceptions from createEntity and the DAO so that they fail the test
            // instead of being declared.
            throw new AssertionError(E);
        }
    }

    @Test
    public void TestfindByBaseType() {
        try {
            ProductType expected = createEntity();
            expected.setBaseType(ProductType.BaseType.TEMPLATE_BASED);
            dao.save(expected);
            dao.flush();
            List<ProductType> list = dao.findByBaseType(ProductType.BaseType.TEMPLATE_BASED);
            Iterator<ProductType> it = list.iterator();

            while (it.hasNext()) {
                boolean flag =
                        (it.next().getBaseType().equals(ProductType.BaseType.TEMPLATE_BASED));
                Assert.assertTrue(flag);
            }
        } catch (Exception E) {
            throw new AssertionError(E);
        }
    }

    @Test
    public void TestfindByName() {
        try {
            ProductType producttype = createEntity();
            // Replaces the generated name with another randomized one; findByName must then return
            // an entity equal to the one saved.
            producttype.setName("New Product Type" + Integer.toString(random.nextInt()));
            dao.save(producttype);
            dao.flush();
            ProductType found = dao.findByName(producttype.getName());
            Assert.assertTrue(producttype.equals(found));
        } catch (Exception E) {
            throw new AssertionError(E);
        }
    }

}
