/*
 * Holds one payment amount together with its payment means, which is looked up by position in
 * ITSOCodeResolver.PaymentMeansCode, plus an optional sales tax and currency code. The four
 * constructors differ only in which optional fields they set, and the getters and toString read
 * the stored values back.
 */
package com.ixmeto.rtd.enabler.types.itso;

import java.io.Serializable;

public class Amount implements Serializable
{
    private final ITSOCodeResolver.PaymentMeansCode paymentMeansCode;
    private short salesTax;
    private byte currencyCode;
    private final int amount;

    /**
     * The index is used directly as a position in PaymentMeansCode.values(), so a negative index
     * or one past the last constant throws ArrayIndexOutOfBoundsException.
     */
    public Amount(byte paymentMeansIndex, short salesTax,
                  byte currencyCode, int amount) {
        this.paymentMeansCode = ITSOCodeResolver.PaymentMeansCode.values()[paymentMeansIndex];
        this.salesTax = salesTax;
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    /**
     * currencyCode is not set here and keeps its default of 0.
     */
    public Amount(byte paymentMeansIndex, short salesTax, int amount) {
        this.paymentMeansCode = ITSOCodeResolver.PaymentMeansCode.values()[paymentMeansIndex];
        this.salesTax = salesTax;
        this.amount = amount;
    }

    /**
     * salesTax is not set here and keeps its default of 0.
     */
    public Amount(byte paymentMeansIndex, byte currencyCode, int amount) {
        this.paymentMeansCode = ITSOCodeResolver.PaymentMeansCode.values()[paymentMeansIndex];
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    /**
     * Neither salesTax nor currencyCode is set, so both read back as 0.
     */
    public Amount(byte paymentMeansIndex, int amount) {
        this.paymentMeansCode = ITSOCodeResolver.PaymentMeansCode.values()[paymentMeansIndex];
        this.amount = amount;

    }

    public ITSOCodeResolver.PaymentMeansCode getMethodOfPayment() {
        return paymentMeansCode;
    }

    public short getSalesTax() {
        return salesTax;
    }

    public byte getCurrencyCode() {
        return currencyCode;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return new StringBuilder("Amount [")
                .append("MethodOfPayment=")
                .append(paymentMeansCode)
                .append(", ")
                .append("SalesTax=")
                .append(salesTax)
                .append(", ")
                .append("CurrencyCode=")
                .append(currencyCode)
                .append(", ")
                .append("Amount=")
                .append(amount)
                .append("]").toString();
    }
}
