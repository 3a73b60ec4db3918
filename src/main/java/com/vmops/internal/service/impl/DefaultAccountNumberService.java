package com.vmops.internal.service.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.vmops.internal.persistence.AccountNumberGenerator;
import com.vmops.internal.service.AccountNumberService;

/**
 * Makes account ids from the generator's numbers: the number modulo 10^numDigits gives the zero-padded digits, the
 * quotient gives a two-letter prefix counted in base 26 (0 is AA, 1 is AB...).
 */
@Service
public class DefaultAccountNumberService implements AccountNumberService {

    private int numDigits = 6;

    @Autowired
    private AccountNumberGenerator generator;

    /**
     * The setting applies to every next() after it; ids already issued keep their width.
     */
    public void setNumDigits(int numDigits) {
        this.numDigits = numDigits;
    }

    public void setGenerator(AccountNumberGenerator generator) {
        this.generator = generator;
    }

    @Override
    public String next() {
        long number = generator.next();
        // For example, numDigits 6 gives a base of 1000000.
        long base = (long) Math.pow(10, numDigits);
        long quotient = number / base;
        // For example, with numDigits 6, number 27000123 has quotient 27, which gives "BB000123".
        // The prefix wraps every 676 quotients, so 676 comes back to AA.
        char first = (char) ('A' + (quotient / 26) % 26);
        char second = (char) ('A' + quotient % 26);
        // The digits are zero-padded to numDigits, so 5 becomes "000005".
        return "" + first + second + String.format("%0" + numDigits + "d", number % base);
    }
}
