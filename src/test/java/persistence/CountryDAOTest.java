/*
 * Checks CountryDAO lookups against country rows that must already be in the database, without
 * using the shared DAO test base. One country is found by name and by two-letter code, and a list
 * is fetched by dialling code. The same expected values are asserted each time: United States, US
 * and 1.
 */
package persistence;

import com.vmops.model.Country;
import com.vmops.persistence.CountryDAO;

import common.TestsBase;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CountryDAOTest extends TestsBase {
    
    @Autowired
    protected CountryDAO dao;

    @Test
    public void testName() {
          Country country = dao.findByName("United States");
          Assert.assertNotNull(country);
          Assert.assertTrue("United States".equals(country.getName()));
          Assert.assertTrue("US".equals(country.getCountryCode2()));
          Assert.assertTrue("1".equals(country.getIsdCode()));
    }

    @Test
    public void testCountryCode() {
          Country country = dao.findByCode("US");
          Assert.assertNotNull(country);
          Assert.assertTrue("United States".equals(country.getName()));
          Assert.assertTrue("US".equals(country.getCountryCode2()));
          Assert.assertTrue("1".equals(country.getIsdCode()));
    }

    @Test
    public void testIsdCode() {
          List<Country> countries = dao.findByIsdCode("1");
          Assert.assertNotNull(countries);
          Assert.assertTrue(countries.size() > 0);
          // Only the first entry is checked, because several countries can share the dialling code
          // 1.
          Assert.assertTrue("1".equals(countries.get(0).getIsdCode()));
    }
}
