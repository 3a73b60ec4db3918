/*
 * Checks that DateTimeUtils.parseDateString turns a date string into the same Date as a
 * SimpleDateFormat built on the same pattern.
 */
package utils;

import com.vmops.utils.DateTimeUtils;

import common.TestsBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class DateTimeUtilsTest extends TestsBase {

	protected final static String TIMEZONE = "Asia/Kolkata";
	
	@Test
	public void testparseDateString() {
		DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateFormat = "yyyy-MM-dd HH:mm:ss";
    String dateString = "2012-04-01 23:59:59";

    try {
    	Date date1 = fmt.parse(dateString);
  	  // Here the string comes first and the pattern second, the opposite order to
  	  // DateUtils.parseDate; both sides parse in the JVM default time zone.
  	  Date date2 = DateTimeUtils.parseDateString(dateString,dateFormat);

    	
      Assert.assertEquals(date2, date1);
		} catch (Exception e) {
		}

	}

}
