package com.vmops.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The billing activity log: a text file in the temporary directory that billing runs append a line to once it is
 * opened.
 */
public final class BillingActivityWriter {

    private static final Logger logger = Logger.getLogger(BillingActivityWriter.class);

    /**
     * Null until an openResource call succeeds. It is only read or set under the class lock.
     */
    private static PrintWriter writer;

    private BillingActivityWriter() {
    }

    /**
     * Opens the log for appending; does nothing when it is already open.
     */
    public static synchronized void openResource() {
        if (writer != null) {
            return;
        }
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "billing-activity.log");
            // Appends to the existing file. Autoflush writes each println out at once.
            writer = new PrintWriter(new FileWriter(file, true), true);
        } catch (IOException e) {
            // On failure the writer stays null: later writes are dropped and the next openResource
            // tries again.
            logger.error("Unable to open the billing activity log", e);
        }
    }

    /**
     * Appends a time-stamped line when the log is open.
     */
    public static synchronized void write(String line) {
        if (writer != null) {
            writer.println(new Date() + " " + line);
        }
    }
}
