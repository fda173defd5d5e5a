// Stand-in for the doorbell's native P2P SDK (glnk): date helper. Parses value with the
// SimpleDateFormat pattern in the default time zone; null when it does not parse.
package glnk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static Date getDateFromString(String value, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
