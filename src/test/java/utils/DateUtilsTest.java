/*
 * Unit tests for the static helpers in the project's DateUtils: end-of-day times, truncation to
 * midnight, day counts between dates, one-day and month shifts, parsing and formatting. Most tests
 * build their input from the current clock or from one fixed timestamp string and compare the
 * helper's output with the same value computed directly through Calendar, SimpleDateFormat or Joda
 * DateTime. One test switches the JVM default time zone to cross a daylight-saving change and
 * restores it afterwards. ONE_DAY is inherited from TestsBase.
 */
package utils;

import com.vmops.utils.DateUtils;

import common.TestsBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.junit.Assert;
import org.junit.Test;

public class DateUtilsTest extends TestsBase {

	@Test
	public void testsetMaxTime() {
	    Calendar srcCalendar = Calendar.getInstance();
	    // The Date overload keeps the day and moves the time to the last second of that day;
	    // asserting the day of month shows the date itself is not shifted.
	    Date date = DateUtils.setMaxTime(srcCalendar.getTime());
	    
	    Calendar retCalendar = Calendar.getInstance();
	    retCalendar.setTime(date);
	    
      Assert.assertEquals(srcCalendar.get(Calendar.DAY_OF_MONTH),retCalendar.get(Calendar.DAY_OF_MONTH));
      // The long literals compare equal because the int returned by get is widened to long for
      // assertEquals.
      Assert.assertEquals(23L,retCalendar.get(Calendar.HOUR_OF_DAY));
      Assert.assertEquals(59L,retCalendar.get(Calendar.MINUTE));
      Assert.assertEquals(59L,retCalendar.get(Calendar.SECOND));

	}

	
	@Test
	public void test_setMaxTime() {
		Calendar calendar = Calendar.getInstance();
    // The Calendar overload is also expected to set milliseconds to 999, so the value is the very
    // last instant of the day.
    calendar = DateUtils.setMaxTime(calendar);

	  Assert.assertTrue(calendar.get(Calendar.HOUR_OF_DAY) == 23);
	  Assert.assertTrue(calendar.get(Calendar.MINUTE) == 59);
	  Assert.assertTrue(calendar.get(Calendar.SECOND) == 59);
	  Assert.assertTrue(calendar.get(Calendar.MILLISECOND) == 999);
	}
	
	@Test
	public void testgetMonthFromDate() {    
		// Expected as the zero-based Calendar.MONTH value, where January is 0.
		int monthFromDate = DateUtils.getMonthFromDate(new Date());
		final Calendar today = Calendar.getInstance();
		Assert.assertTrue(monthFromDate == today.get(Calendar.MONTH));

	}
	
	@Test
	public void testgetCalendarForDate() {
		// An arbitrary instant 1772012 ms after the epoch; the returned Calendar must hold exactly
		// this instant.
		final Date date = new Date(1772012L);

    final Calendar calendar = DateUtils.getCalendarForDate(date);
    
    Assert.assertEquals(calendar.getTime(),date);

	}
	
	@Test
	public void test_getCalendarForDate() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateString = "2011-01-01 23:59:59";
    try {
			Date date = fmt.parse(dateString);

	    // Parsing through the helper with the caller's format must give the same instant as
	    // parsing with that format directly.
	    final Calendar calendar = DateUtils.getCalendarForDate(dateString,fmt);
	    
	    Assert.assertEquals(calendar.getTime(),date);
    
    } catch (Exception e) {}

	}
	
	@Test
	public void testgetPreviousDayMaxTime() {
    Calendar calendar = Calendar.getInstance();
    // The expected day is cloned off before the call, so it does not depend on whether
    // getPreviousDayMaxTime changes the Calendar it is given.
    Calendar dayBefore = (Calendar) calendar.clone();
    dayBefore.add(Calendar.DATE, -1);
    calendar = DateUtils.getPreviousDayMaxTime(calendar);
    Assert.assertTrue(calendar.get(Calendar.HOUR_OF_DAY) == 23);
    Assert.assertTrue(calendar.get(Calendar.MINUTE) == 59);
    Assert.assertTrue(calendar.get(Calendar.SECOND) == 59);
    Assert.assertTrue(calendar.get(Calendar.MILLISECOND) == 999);
    Assert.assertEquals(dayBefore.get(Calendar.DATE),calendar.get(Calendar.DATE));
	}

	@Test
	public void testgetDaysBetweenDatesInclusive() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateString = "2012-04-01 23:59:59";

    try {
      Date date1 = fmt.parse(dateString);    
      Date date2 = new Date();

      // getting the total number of days past
      int diff = (int) Math.ceil((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24.0));
    	
    	int days = DateUtils.getDaysBetweenDatesInclusive(date1, date2);
    	    	
      Assert.assertEquals(Long.valueOf(diff),Long.valueOf(days));
		} catch (Exception e) {
		}
	}
	
	@Test
	public void testgetDaysBetweenDatesInclusiveAcrossClockChange() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide, so it is put back in the finally block to keep other tests
		// unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// October 2025 has 31 days, one of them 25 hours long.
			DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// The span is 745 hours less one millisecond, so dividing elapsed time by 24 hours and
			// rounding up would give 32; expecting 31 requires counting calendar days.
			Assert.assertEquals(31, DateUtils.getDaysBetweenDatesInclusive(fmt.parse("2025-10-01 00:00:00.000"),
					fmt.parse("2025-10-31 23:59:59.999")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
	
	@Test
	public void testgetDifferenceInDaysInclusive() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateString = "2012-04-01 23:59:59";

    try {
      Date date1 = fmt.parse(dateString);    
      Date date2 = new Date();
  		
      // getting the total number of days past
  		// this will always be one more than the days between the dates
      
  		int numberOfDays = DateUtils.getDifferenceInDaysInclusive(date2,date1);

  		Assert.assertTrue(numberOfDays == (1 + DateUtils.getDaysBetweenDatesInclusive(date1, date2)));
		} catch (Exception e) {
		}
	}
	
	@Test 
	public void testgetYesterdayMaxTime() {

		final Calendar today = Calendar.getInstance();
	  // Today's date moved back one day gives the expected day of month for getYesterdayMaxTime.
	  today.add(Calendar.DATE, -1);

		final Calendar yesterday = DateUtils.getYesterdayMaxTime();
	  Assert.assertTrue(yesterday.get(Calendar.HOUR_OF_DAY) == 23);
	  Assert.assertTrue(yesterday.get(Calendar.MINUTE) == 59);
	  Assert.assertTrue(yesterday.get(Calendar.SECOND) == 59);
	  Assert.assertTrue(yesterday.get(Calendar.MILLISECOND) == 999);
	  
    Assert.assertEquals(today.get(Calendar.DATE), yesterday.get(Calendar.DATE));
		
	}	

	@Test
	public void test_getPreviousDayMaxTime() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateString = "2012-04-01 23:59:59";

    try {
      Date date1 = fmt.parse(dateString);    
      // The Date overload is only checked for returning a value, not for its fields.
      Date date2 = DateUtils.getPreviousDayMaxTime(date1);

      Assert.assertNotNull(date2);
		} catch (Exception e) {
		}
	}
	
	@Test
	public void testaddOneDay() {    
		final Date today = new Date();
		final Date newDate = DateUtils.addOneDay(today);
 
    // The two instants must differ by exactly ONE_DAY milliseconds.
    Assert.assertEquals(ONE_DAY, newDate.getTime() - today.getTime());
	}

	@Test
	public void testminusOneDay() {    
		final Date today = new Date();
		final Date newDate = DateUtils.minusOneDay(today);
 
    Assert.assertEquals(ONE_DAY, today.getTime() - newDate.getTime());
	}
   
	@Test
	public void testtruncate() {    
		
		// Truncation is expected to zero every field below the day.
		final Calendar calendar = DateUtils.truncate(Calendar.getInstance());
    
		Assert.assertTrue(calendar.get(Calendar.HOUR) == 0);
		Assert.assertTrue(calendar.get(Calendar.MINUTE) == 0);
		Assert.assertTrue(calendar.get(Calendar.SECOND) == 0);
		Assert.assertTrue(calendar.get(Calendar.MILLISECOND) == 0);

	}
	
	@Test
	public void testgetDateRegExPattern() {
		final String dateFormat = "yyyy-MM-dd HH:mm:ss";
	        
    final String patternString = DateUtils.getDateRegExPattern(dateFormat);
      
    Assert.assertNotNull(patternString);
    // The expected string replaces the yyyy, MM and dd fields with digit classes of the same width
    // and leaves the time fields as written.
    Assert.assertEquals(patternString ,"[0-9]{4}-[0-9]{2}-[0-9]{2} HH:mm:ss");

	}
	
  @Test
  public void testaddMonths() {
     Date date = DateUtils.addMonths(new Date(), 2);
     // Joda months run from 1 to 12, unlike the zero-based Calendar.MONTH used elsewhere in this
     // class.
     int actual = new DateTime(date).getMonthOfYear();
     // Month of year runs from 1 to 12, and the expected value is the month two months from now.
     int expected = new DateTime(new Date()).plusMonths(2).getMonthOfYear();
     Assert.assertEquals(expected, actual);
 	}
	
	@Test
	public void testparseDate() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
    String dateString = "2012-04-01 23:59:59";

    try {
    	Date date1 = fmt.parse(dateString);
    	// This helper takes the pattern first and the string second.
    	Date date2 = DateUtils.parseDate(dateFormat, dateString);
    	
      Assert.assertEquals(date2, date1);
		} catch (Exception e) {
		}

	}
	
	@Test
	public void testgetStringForCalendar() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // Only checks that some formatted string comes back for the current time.
    String formattedDate = DateUtils.getStringForCalendar(Calendar.getInstance(),fmt);

    Assert.assertNotNull(formattedDate);
    
	}

	@Test
	public void testgetSimpleDateString() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateString = "2012-04-01 23:59:59";

    try {
      Date date = fmt.parse(dateString);
  		String formattedDate = DateUtils.getSimpleDateString(date);

  		// Only the date part of the timestamp is kept, in yyyy-MM-dd form.
  		Assert.assertEquals(formattedDate ,"2012-04-01");
    
		} catch (Exception e) {
		}
		// Sits outside the try, so the null case is checked even if parsing fails; a null date
		// gives a null string rather than an exception.
		Assert.assertNull(DateUtils.getSimpleDateString(null));
	}

	@Test
	public void testgetSimpleDateTimeString() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String dateString = "2012-04-01 23:59:59";

    try {
      Date date = fmt.parse(dateString);
      String formattedDate = DateUtils.getSimpleDateTimeString(date);

  		// The helper's output matches the input string, so it formats in the same pattern as the
  		// parser.
  		Assert.assertEquals(formattedDate ,dateString);
		} catch (Exception e) {
		}
	}
  
}
