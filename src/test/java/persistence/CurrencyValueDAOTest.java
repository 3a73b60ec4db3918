/*
 * Runs the shared DAO test cycle for currency values, and adds lookups by currency code and of
 * active currencies. Unlike the other subclasses, createEntity and updateEntity save and flush the
 * entity themselves, so it already has an id when the base class saves it again. validate checks
 * only that an id and a code are present, and validateUpdate checks exactly the two fields that
 * updateEntity changes.
 */
package persistence;

import com.vmops.model.CurrencyValue;
import com.vmops.persistence.CurrencyValueDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class CurrencyValueDAOTest extends DAOTestBase<CurrencyValue>{
	
	@Autowired
	private CurrencyValueDAO dao;
	
	@PostConstruct
	public void init(){
		setDao(dao);
	}
	
	@Override
	protected CurrencyValue createEntity() throws Exception {
		CurrencyValue currencyvalue = new CurrencyValue();
		// Appends a random number from 0 to 999 to the code, e.g. CODE42, so that entities created
		// in one test usually get different codes.
		currencyvalue.setCurrencyCode("CODE" + Integer.toString(random.nextInt(1000)));
		dao.save(currencyvalue);
		dao.flush();
		return currencyvalue;
	}
	
	@Override
	protected CurrencyValue copyEntity(CurrencyValue currencyvalue) throws Exception {
		// Copies every field except the id; testObjectMethods then asserts that this copy equals
		// the loaded entity and has the same hash code.
		CurrencyValue newcurrencyvalue = new CurrencyValue();
		newcurrencyvalue.setActive(currencyvalue.isActive());
		newcurrencyvalue.setAltSign(currencyvalue.getAltSign());
		newcurrencyvalue.setCurrencyCode(currencyvalue.getCurrencyCode());
		newcurrencyvalue.setCurrencyName(currencyvalue.getCurrencyName());
		newcurrencyvalue.setFlag(currencyvalue.getFlag());
		newcurrencyvalue.setFractionalUnit(currencyvalue.getFractionalUnit());
		newcurrencyvalue.setFractionalUnitActive(currencyvalue.isFractionalUnitActive());
		newcurrencyvalue.setLongCurrencyName(currencyvalue.getLongCurrencyName());
		newcurrencyvalue.setNumberToBasic(currencyvalue.getNumberToBasic());
		newcurrencyvalue.setRank(currencyvalue.getRank());
		newcurrencyvalue.setSign(currencyvalue.getSign());
		return newcurrencyvalue;
	}

	@Override
	protected void updateEntity(CurrencyValue currencyvalue) throws Exception {
		// These two changes are exactly what validateUpdate checks after the base class flushes,
		// reloads and refreshes the entity.
		currencyvalue.setActive(false);
		currencyvalue.setCurrencyName("RUPEE");
		dao.save(currencyvalue);
		dao.flush();
	}

	@Override
	protected void validate(CurrencyValue currencyvalue) throws Exception {
		// The flag becomes true only when both the id and the currency code are non-null, so the
		// assertion fails if either is missing.
		boolean expected = false;
		if (currencyvalue.getId()!=null && currencyvalue.getCurrencyCode()!=null ){
			expected =true;
		}
		Assert.assertEquals(expected, true);
	}

	
	@Override
	protected void validateUpdate(CurrencyValue currencyvalue) throws Exception {
		Assert.assertTrue(currencyvalue.isActive() == false);
		Assert.assertTrue(currencyvalue.getCurrencyName().equals("RUPEE"));
	}
	
	@Test
	public void TestfindByCurrencyCode() throws Exception {
		// createEntity has already saved and flushed the value; the lookup by its code must return
		// an object equal to the one created.
		CurrencyValue currencyvalue = this.createEntity();
		dao.save(currencyvalue);
		dao.flush();
		CurrencyValue found = dao.findByCurrencyCode(currencyvalue.getCurrencyCode());
		Assert.assertTrue(found.equals(currencyvalue));
	}
	
	@Test
	public void TestfindAllActiveCurrencies() throws Exception {
		CurrencyValue currencyvalue = this.createEntity();
		dao.save(currencyvalue);
		dao.flush();
		// The assertion needs only a non-empty result, not the presence of this particular
		// currency.
		List<CurrencyValue> list = dao.findAllActiveCurrencies();
		Assert.assertTrue(list.size()>0);
	}
	
	
	
}
