/*
 * Tests account number generation in two ways. One drives a DefaultAccountNumberService with a
 * stub generator that steps by 50000 from 1000. It checks that each number splits into a
 * two-letter prefix chosen by the quotient by one million and a six-digit part equal to the
 * remainder. The other calls the wired service repeatedly and checks that the numeric part rises
 * by one, wrapping from 999999 to 0.
 */
package service;

import com.vmops.internal.persistence.AccountNumberGenerator;
import com.vmops.internal.service.AccountNumberService;
import com.vmops.internal.service.impl.DefaultAccountNumberService;

import common.ServiceTestsBase;

import java.util.regex.Matcher;

import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AccountNumberServiceTest extends ServiceTestsBase {

	@Autowired
	private AccountNumberService service;

	@Test
	public void testAccountNumberGeneration() throws Exception {
		DefaultAccountNumberService testService = new DefaultAccountNumberService();
		testService.setNumDigits(6);

		long base = 1000000L;
		TestAccountNumberGenerator gen = new TestAccountNumberGenerator();
		testService.setGenerator(gen);

		String[] prefixes = new String[] { "AA", "AB", "AC", "AD", "AE", "AF" };

		// Make sure account numbers are being created correctly
		for (int i = 0; i < 100; i++) {
			String accNum = testService.next();
			Matcher matcher = ACCOUNT_NUMBER_PATTERN.matcher(accNum);
			Assert.assertTrue(matcher.matches());

			long num = gen.getNum();

			// For example, the 21st call gives 1000 + 21 × 50000 = 1051000, so the quotient is 1
			// (prefix AB) and the remainder 51000; after 100 calls the value is 5001000, so the
			// quotient stays within the six prefixes.
			long mod = num % base;
			long quot = num / base;

			Assert.assertEquals(prefixes[(int) quot], matcher.group(1));
			Assert.assertEquals(mod, Long.parseLong(matcher.group(2)));
		}
	}

	@Test
	public void testAccountNumberSequencing() throws Exception {
		// make sure a roll over works correctly when generating the next
		// account number
		String accNum = service.next();
		Matcher matcher = ACCOUNT_NUMBER_PATTERN.matcher(accNum);
		Assert.assertTrue(matcher.matches());
		long next = Long.parseLong(matcher.group(2)) + 1;

		// The numeric part has six digits, so 1000000 is the first value past the range and the
		// expected value resets to 0 there.
		long border = (long) Math.pow(10, 6);
		if (next == border) {
			next = 0;
		}

		for (int i = 0; i < 10; i++) {
			String nextNum = service.next();
			matcher = ACCOUNT_NUMBER_PATTERN.matcher(nextNum);
			Assert.assertTrue(matcher.matches());
			Assert.assertEquals(next, Long.parseLong(matcher.group(2)));

			next += 1;
			if (next == border) {
				next = 0;
			}
		}
	}

	/**
	 * A class that overrides the AccountNumberGenerator in
	 * DefaultAccountNumberService so we can test the account number generation
	 * algorithm.
	 */
	private static class TestAccountNumberGenerator implements
			AccountNumberGenerator
	{
		long num = 1000L;

		public long getNum() {
			return num;
		}

		public Long next() {
			num += 50000L;
			return num;
		}
	}
}
