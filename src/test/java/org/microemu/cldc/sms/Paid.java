package org.microemu.cldc.sms;

/** Test-only answer of the SMS stand-in (stubs/org/microemu/cldc/sms/Connection): true = paid. */
public final class Paid {
    public static boolean paid;
}
