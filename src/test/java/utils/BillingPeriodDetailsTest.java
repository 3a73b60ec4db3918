/*
 * Checks the fixed-date billing calendar built for a tenant by BillingPeriodDetail, with one
 * calendar month per billing period. The test anchors the tenant's creation time in January 2011
 * and asserts the exact boundaries and sequence numbers returned by each lookup: first, next,
 * previous, by date and by sequence. Every expected boundary is a formatted string in the same
 * pattern and default time zone as the parser, so the comparisons are plain text matches. The main
 * method runs the same lookups for a tenant created in late October and prints them against the
 * current time instead of asserting.
 */
package utils;

import com.vmops.model.Tenant;
import com.vmops.usage.model.BillingPeriodDates;
import com.vmops.usage.model.BillingPeriodDetail;
import com.vmops.utils.DateUtils;

import common.TestsBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class BillingPeriodDetailsTest extends TestsBase{
	
	// ONLY TESTING WITH BILLING PERIOD TYPE AS FIXED_DATE
	@Test
	public void testBillingPeriodDetails() {
		// With this period type, the config param of 1 makes the periods line up with calendar
		// months, not with the tenant's creation day.
		BillingPeriodDetail.BillingPeriodType type = BillingPeriodDetail.BillingPeriodType.FIXED_DATE;
    // will mean that every calendar month is a billing cycle
		Integer billingPeriodConfigParam = 1;
		
		// specify billing period Start Date
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Tenant tenant = new Tenant();
    // The creation time is deliberately the last second of the day, so the asserts below also show
    // that the first period starts at midnight of the creation day rather than at the creation
    // instant.
    tenant.setCreatedAt(DateUtils.getCalendarForDate("2011-01-01 23:59:59", fmt).getTime());

		BillingPeriodDetail bpd1 = BillingPeriodDetail.getBillingPeriodDetailInstance(tenant, type, billingPeriodConfigParam);
    // The first period takes sequence 1 and runs from midnight on the creation day to the last
    // second of that month.
    BillingPeriodDates bpdtsFirst = bpd1.getFirstBillingPeriodDates();    
    Assert.assertTrue(bpdtsFirst.getBillingPeriodSequence().intValue() == 1);
    Assert.assertTrue("2011-01-01 00:00:00".equalsIgnoreCase(fmt.format(bpdtsFirst.getBillingPeriodStartDate().getTime())));
    Assert.assertTrue("2011-01-31 23:59:59".equalsIgnoreCase(fmt.format(bpdtsFirst.getBillingPeriodEndDate().getTime())));

    // Stepping forward from the first period gives sequence 2; February of a non-leap year ends on
    // the 28th.
    BillingPeriodDates bpdtsNext = bpd1.getNextBillingPeriodDates(bpdtsFirst);
    Assert.assertTrue(bpdtsNext.getBillingPeriodSequence().intValue() == 2);
    Assert.assertTrue("2011-02-01 00:00:00".equalsIgnoreCase(fmt.format(bpdtsNext.getBillingPeriodStartDate().getTime())));
    Assert.assertTrue("2011-02-28 23:59:59".equalsIgnoreCase(fmt.format(bpdtsNext.getBillingPeriodEndDate().getTime())));

    // Stepping back from the first period is allowed and yields sequence 0, the December before
    // the tenant was created.
    BillingPeriodDates bpdtsPrev = bpd1.getPreviousBillingPeriodDates(bpdtsFirst);
    Assert.assertTrue(bpdtsPrev.getBillingPeriodSequence().intValue() == 0);
    Assert.assertTrue("2010-12-01 00:00:00".equalsIgnoreCase(fmt.format(bpdtsPrev.getBillingPeriodStartDate().getTime())));
    Assert.assertTrue("2010-12-31 23:59:59".equalsIgnoreCase(fmt.format(bpdtsPrev.getBillingPeriodEndDate().getTime())));

    Calendar cal = Calendar.getInstance();
    // Calendar months are zero-based, so 11 means December; the milliseconds keep whatever the
    // current time held, which the day-level counts below do not depend on.
    cal.set(2011, 11, 31, 23, 59, 59);
    Date date = cal.getTime();
    // December has 31 days, and its very last second still counts as one day left, so the
    // days-left count includes the day of the given date.
    Assert.assertTrue(bpd1.getTotalDaysInBillingPeriod(date) == 31);
    // 2011-12-31 23:59:59 is the last day of the current billing period
    Assert.assertTrue(bpd1.getDaysLeftInBillingPeriodForDate(date) == 1);
		
    // 12 months from Jan - Dec
		List<BillingPeriodDates> bpdts = bpd1.getAllBillingPeriodDates(date);
		// All periods from sequence 1 up to the one holding the date are returned, January through
		// December here, giving 12.
		Assert.assertTrue(bpdts.size() == 12);
    
		BillingPeriodDates datesPrev = bpd1.getPreviousBillingPeriodDatesForDate(date);
    // The period before December is November, sequence 11, ending on its 30th.
    Assert.assertTrue(datesPrev.getBillingPeriodSequence().intValue() == 11);
    Assert.assertTrue("2011-11-01 00:00:00".equalsIgnoreCase(fmt.format(datesPrev.getBillingPeriodStartDate().getTime())));
    Assert.assertTrue("2011-11-30 23:59:59".equalsIgnoreCase(fmt.format(datesPrev.getBillingPeriodEndDate().getTime())));

		BillingPeriodDates datesNext = bpd1.getNextBillingPeriodDatesForDate(date);
    // The period after December rolls into January of the next year and continues the numbering at
    // 13.
    Assert.assertTrue(datesNext.getBillingPeriodSequence().intValue() == 13);
    Assert.assertTrue("2012-01-01 00:00:00".equalsIgnoreCase(fmt.format(datesNext.getBillingPeriodStartDate().getTime())));
    Assert.assertTrue("2012-01-31 23:59:59".equalsIgnoreCase(fmt.format(datesNext.getBillingPeriodEndDate().getTime())));

		// Looking up sequence 1 directly must agree with getFirstBillingPeriodDates above.
		BillingPeriodDates datesSeq = bpd1.getBillingPeriodDatesBySequence(1);
    Assert.assertTrue(datesSeq.getBillingPeriodSequence().intValue() == 1);
    Assert.assertTrue("2011-01-01 00:00:00".equalsIgnoreCase(fmt.format(datesSeq.getBillingPeriodStartDate().getTime())));
    Assert.assertTrue("2011-01-31 23:59:59".equalsIgnoreCase(fmt.format(datesSeq.getBillingPeriodEndDate().getTime())));
    
	}

	/**
	 * Prints the billing periods for manual inspection; every new Date() is taken separately, so
	 * the output changes with the day it is run.
	 */
	public static void main(String[] args) {
		BillingPeriodDetail.BillingPeriodType type = BillingPeriodDetail.BillingPeriodType.FIXED_DATE;
		Integer billingPeriodConfigParam = 1;
		
		System.out.println(" Billing Period Type: " + type);
		System.out.println(" Config Param: " + billingPeriodConfigParam);
		
		// date format used to parse and display the dates
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		
		// specify billing period Start Date
	  Tenant t1 = new Tenant();
	  t1.setCreatedAt(DateUtils.getCalendarForDate("2011-10-27 23:59:59", fmt).getTime());
		
		System.out.println(" Account Created at: " + fmt.format(t1.getCreatedAt()));		

		// A tenant created on the 27th still gets calendar-month periods under FIXED_DATE, so its
		// first period should begin on the first of October.
		BillingPeriodDetail bpd1 = BillingPeriodDetail.getBillingPeriodDetailInstance(t1, type, billingPeriodConfigParam);
		
	  BillingPeriodDates bpdtsFirst = bpd1.getFirstBillingPeriodDates();    
	  System.out.println(bpdtsFirst.toString());
		
	  BillingPeriodDates bpdtsNext = bpd1.getNextBillingPeriodDates(bpdtsFirst);
	  System.out.println(bpdtsNext.toString());

	  BillingPeriodDates bpdtsPrev = bpd1.getPreviousBillingPeriodDates(bpdtsFirst);
	  System.out.println(bpdtsPrev.toString());
    
		System.out.println("   Total number of days in current billing period: " + bpd1.getTotalDaysInBillingPeriod(new Date()));
		System.out.println("   Days left in Current Billing Period: " + 
		                                   bpd1.getDaysLeftInBillingPeriodForDate(new Date()) + 
		                                   " start:" + bpd1.getBillingPeriodDatesForDate(new Date()).toString());
		// The commons-lang DateUtils is written out in full because the imported DateUtils already
		// refers to the project class; adding one day to the current period's end prints the first
		// instant of the next period.
		System.out.println(org.apache.commons.lang.time.DateUtils.addDays(bpd1.getBillingPeriodDatesForDate(new Date()).getBillingPeriodEndDate().getTime(), 1));
		
		List<BillingPeriodDates> bpdts = bpd1.getAllBillingPeriodDates(new Date());
		for(BillingPeriodDates bpd : bpdts){
			System.out.println(bpd.toString());
		}
		System.out.println(bpd1.getPreviousBillingPeriodDatesForDate(new Date()).toString());
		System.out.println(bpd1.getNextBillingPeriodDatesForDate(new Date()).toString());
		System.out.println(bpd1.getBillingPeriodDatesBySequence(1).toString());
		System.out.println(bpd1.getBillingPeriodDatesBySequence(2).toString());
	}

}
