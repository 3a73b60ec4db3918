/*
 * Stands in for telephone verification in tests. requestCall and requestSMS accept a request only
 * when the country code is numeric and known to CountryService, and the phone number and PIN are
 * non-empty digit strings. On success they store a random reference id, which getRequestStatus
 * later reports as "100", while unknown ids give "106". verifyPhoneType decides its answer from
 * getAllowedTypes, which is always empty here.
 */
package common;

import com.vmops.config.ServiceIdentifier;
import com.vmops.internal.service.TelephoneTypeVerificationService;
import com.vmops.internal.service.TelephoneVerificationService;
import com.vmops.model.Country;
import com.vmops.service.CountryService;
import com.vmops.service.exceptions.TelephoneVerificationServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

public class MockTelephoneVerificationService implements TelephoneVerificationService, TelephoneTypeVerificationService{

    /**
     * Reports this service as disabled.
     *
     * @return Always returns <code>false</code>.
     */
     public boolean isEnabled() {
        return false;
    }

    @Autowired
    private CountryService countryService;

	/**
	 * Keyed by the reference ids handed out by requestCall and requestSMS. Entries are never
	 * removed, and the stored value is not read back.
	 */
	private Map<String, String> referenceMap = new HashMap<String, String>();
	
	/**
	 * Only the presence of the id is checked; the PIN argument is not consulted.
	 */
	public String getRequestStatus(String requestRefId, String PIN)
			throws TelephoneVerificationServiceException {
		if (referenceMap.get(requestRefId) != null) {
			return "100";
		} else {
			return "106";
		}
	}

	public String requestCall(String countryCode, String phoneNumber, String PIN)
			throws TelephoneVerificationServiceException {
		boolean result = true;
		// Short-circuit && skips later checks once one fails. For example, a country code of "abc"
		// returns false before CountryService or the phone number is looked at.
		result = result && isCountryCodeValid(countryCode);
		result = result && isValidNumber(phoneNumber);
		result = result && isValidNumber(PIN);
		
		if (result) {
			String refId = UUID.randomUUID().toString();
			referenceMap.put(refId, "100");
			return refId;
		}
		throw new TelephoneVerificationServiceException("Invalid call request");
	}

	public String requestSMS(String countryCode, String phoneNumber, String PIN)
			throws TelephoneVerificationServiceException {
		boolean result = true;
		result = result && isCountryCodeValid(countryCode);
		result = result && isValidNumber(phoneNumber);
		result = result && isValidNumber(PIN);
		
		if (result) {
			String refId = UUID.randomUUID().toString();
			referenceMap.put(refId, "100");
			return refId;
		}
		throw new TelephoneVerificationServiceException("Invalid SMS request");
	}

	public ServiceIdentifier getServiceIdentifier() {
		return null;
	}

    private boolean isCountryCodeValid(String countryCode) {
    	if (!isValidNumber(countryCode)) {
    		return false;
    	}
    	// A null or empty result from the ISD lookup means the code is rejected.
    	List<Country> countries = countryService.locateCountryByIsdCode(countryCode);
    	if (countries != null && !countries.isEmpty()) {
    		return true;
    	}
    	return false;
    }

    private boolean isValidNumber(String number) {
    	// The empty check is needed because "^[0-9]*$" also matches "", since * allows zero
    	// digits.
    	if (number == null || number.equals("")) return false;
    	return Pattern.matches("^[0-9]*$", number);
    }

	public static void main(String[] args) {
		// Prints true, showing that the digit pattern alone accepts an empty string.
		System.out.println(Pattern.matches("^[0-9]*$", ""));
	}

	public List<String> getAllowedTypes() {
		return new ArrayList<String>();
	}

	public Map<String, String> verifyPhoneType(String countryCode,
			String phoneNumber, Locale locale)
			throws TelephoneVerificationServiceException {
		Map<String, String> resultMap = new HashMap<String, String>();

        // getAllowedTypes returns a new empty list, so size() is 0 and this first branch is always
        // taken.
        if (getAllowedTypes().size() == 0 || getAllowedTypes().contains("-1")) {
            resultMap.put("result", "true");
            resultMap.put("message", "Phone type allowed");
        } else {
            if (getAllowedTypes().contains("301")) {
                resultMap.put("result", "true");
                resultMap.put("message", "Phone type allowed");
            } else {
                // Every branch sets result to "true"; only the message tells the cases apart.
                resultMap.put("result", "true");
                resultMap.put("message", "Phone type NOT allowed");
            }
        }
		return resultMap;
	}
}
