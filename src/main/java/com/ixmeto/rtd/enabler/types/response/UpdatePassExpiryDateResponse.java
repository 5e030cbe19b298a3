package com.ixmeto.rtd.enabler.types.response;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UpdatePassExpiryDateResponse")
public class UpdatePassExpiryDateResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = 1L;

    @Element(name = "Identifier")
    private String identifier;

    @Element(name = "ExpiryDateCurrent")
    private String expiryDateCurrent;

    /**
     * The new expiry date of the product.
     *
     * @return The new expiry date
     * @throws ParseException
     *             if the date provided doesn't match YYYY-MM-DD pattern
     */
    public Calendar getExpiryDateCurrent() throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It is
        // lenient, so an out-of-range month or day rolls over instead of failing.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        cal.clear();
        // The result is midnight of that day in the default time zone.
        cal.setTime(df.parse(expiryDateCurrent));
        return cal;
    }

    /**
     * Assumed to be the UPED IDs.
     *
     * @return the passed back identifier
     */
    public String getIdentifier() {
        return identifier;
    }
}
