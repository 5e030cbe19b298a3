package com.norbetia

import android.content.Context

import com.ixmeto.rtd.enabler.types.itso.DirEntry
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver
import com.ixmeto.rtd.enabler.types.itso.LOC1
import com.ixmeto.rtd.enabler.types.itso.LOCE
import com.ixmeto.rtd.enabler.types.itso.Product
import com.ixmeto.rtd.enabler.types.itso.ipe.Type22
import com.ixmeto.rtd.enabler.types.itso.ipe.Type23

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Static helper functions for accessing details of ITSO products.
 */
object ITSOUtils {
    private val DATE_FORMAT = SimpleDateFormat("d MMMM yyyy")

    /**
     * @return The expiry time of the ticket object.
     */
    private fun getExpiryTime(product: Product): Calendar? {
        val entry: DirEntry? = product.getDirEntry()
        if (entry is IPEDirEntry) {
            val expiryDate: Calendar = entry.getExpiryDate()
            var endOfDayMinutes = 0
            if (product is Type22) {
                endOfDayMinutes = (product as Type22).getExpiryTime().toInt()
            } else if (product is Type23) {
                endOfDayMinutes = (product as Type23).getExpiryTime().toInt()
            }
            // The sum is built in a fresh calendar, so adding minutes leaves the entry's own
            // expiry calendar unchanged.
            val calendar: Calendar = GregorianCalendar()
            calendar.setTime(expiryDate.getTime())
            // The expiry date plus the product's expiry time in minutes. For example, an expiry
            // date at midnight plus 1439 gives 23:59 on that day. Products other than Type22 and
            // Type23 get no offset.
            calendar.add(Calendar.MINUTE, endOfDayMinutes)
            return calendar
        }
        return null
    }

    /**
     * Works out whether the specified product has expired: that is, whether the system clock is
     * after the ticket's expiry time.
     */
    fun isExpired(product: Product): Boolean {
        val expiryTime = getExpiryTime(product)
        // A product with no IPEDirEntry has no expiry time and is never reported as expired.
        return expiryTime != null && expiryTime.before(Calendar.getInstance())
    }

    /**
     * Works out whether the ticket has been cancelled. This is the case if the product state is
     * blocked.
     */
    fun isCancelled(product: Product): Boolean {
        val entry: DirEntry? = product.getDirEntry()
        return entry is IPEDirEntry &&
                entry.getProductState() === IPEDirEntry.ProductState.BLOCKED
    }

    /**
     * Decides whether a product is a gateline pass, based on the product type (PTYP).
     */
    fun isGatelinePass(product: Product?): Boolean {
        // PTYP 30 also gives "Gate Pass" in getTicketType. The two checks must stay in step.
        return product is Type22 && product.getIPEDirEntry().getPTYP() == 30
    }

    /**
     * Decides whether a product is a staff pass, based on the product type (PTYP).
     */
    fun isStaffPass(product: Product?): Boolean {
        // PTYP 31 also gives "Staff Pass" in getTicketType. The two checks must stay in step.
        return product is Type22 && product.getIPEDirEntry().getPTYP() == 31
    }

    /**
     * @return The origin NLC of this product.
     */
    fun getOriginNLC(product: Product?): String? {
        if (product is Type22) {
            return locationToNLC(product.getValidAtOrFrom())
        } else if (product is Type23) {
            return locationToNLC(product.getOrigin())
        }
        return null
    }

    /**
     * @return The destination NLC of this product.
     */
    fun getDestinationNLC(product: Product?): String? {
        if (product is Type22) {
            return locationToNLC(product.getValidTo())
        } else if (product is Type23) {
            return locationToNLC(product.getDestination())
        }
        return null
    }

    private fun locationToNLC(location: LOC1?): String? {
        if (location != null) {
            val type: LOCE.LocDefType? = location.getLOCE().getLocDefType()
            // Only full and short NLC location definitions carry an NLC. Any other kind yields
            // null, which getStationName shows as "???".
            if (type === LOCE.LocDefType.FULL_NLC || type === LOCE.LocDefType.SHORT_NLC) {
                return location.getLOCE().getNLC()
            }
        }
        return null
    }

    /**
     * @return A display name for the origin station.
     */
    fun getOriginName(product: Product?, context: Context): String? {
        return getStationName(getOriginNLC(product), context)
    }

    /**
     * @return A display name for the destination station.
     */
    fun getDestinationName(product: Product?, context: Context): String? {
        return getStationName(getDestinationNLC(product), context)
    }

    /**
     * @return A user-friendly piece of text describing when this product is valid until.
     */
    fun getValidUntilText(product: Product): String {
        // The product's directory entry must be an IPEDirEntry, or this cast throws.
        val entry: IPEDirEntry = product.getDirEntry() as IPEDirEntry
        // Only the expiry date is shown. The minutes offset used by isExpired is not added here,
        // so the date stays at day precision.
        val time: Date = entry.getExpiryDate().getTime()
        if (isExpired(product)) {
            return "Expired on %s".format(DATE_FORMAT.format(time))
        }
        return "Valid until %s".format(DATE_FORMAT.format(time))
    }

    /**
     * @return The start date of this product.
     */
    fun getValidFromDate(product: Product?): Date? {
        if (product is Type22) {
            return product.getValidityStartDTS().getTime()
        } else if (product is Type23) {
            return product.getIssueDate().getTime()
        }
        return null
    }

    /**
     * @return A user-friendly piece of text describing the date range for which this product is valid.
     */
    fun getValidityText(product: Product): String {
        val validFromDate: Date? = getValidFromDate(product)
        // Only Type22 and Type23 products have a start date. Others fall back to the valid-until
        // text.
        if (validFromDate != null) {
            // As in getValidUntilText, the entry must be an IPEDirEntry, or the cast throws.
            val entry: IPEDirEntry = product.getDirEntry() as IPEDirEntry
            val time: Date = entry.getExpiryDate().getTime()
            return "Valid from %s to %s".format(DATE_FORMAT.format(validFromDate), DATE_FORMAT.format(time))
        } else {
            return getValidUntilText(product)
        }
    }

    /**
     * @return A user-friendly piece of text describing the class of travel, such as
     * Standard Class or First Class, or "Unknown" if there is none.
     */
    fun getTravelClass(product: Product?): String {
        var code: ITSOCodeResolver.AccomodationClassCode? = null
        if (product is Type22) {
            code = product.getClassCode()
        } else if (product is Type23) {
            code = product.getClassCode()
        }
        if (code == null) {
            return "Unknown"
        } else {
            when (code) {
                ITSOCodeResolver.AccomodationClassCode.FIRST -> return "First Class"
                ITSOCodeResolver.AccomodationClassCode.SECOND -> return "Standard Class"
                else -> return code.name
            }
        }
    }

    /**
     * @return The number of remaining passes on the products.
     */
    fun getRemainingPasses(ticket: Type22): String {
        return "" + "%d".format(ticket.getNewestVRInternal().getNumRemainingPasses())
    }

    /**
     * @return A user-readable piece of text describing the type of ticket.
     */
    fun getTicketType(product: Product?): String {
        if (product is Type22) {
            // The same PTYP number means different tickets for Type22 and Type23. For example, 1
            // is "Season Pass" here but "Anytime Single" for Type23.
            val ptyp: Int = product.getIPEDirEntry().getPTYP()
            if (ptyp == 1) {
                return "Season Pass"
            } else if (ptyp == 19) {
                return "Travelcard Season"
            } else if (ptyp == 4) {
                return "KeyGo"
            } else if (ptyp == 5) {
                return "Flexi Season"
            } else if (ptyp == 30) {
                return "Gate Pass"
            } else if (ptyp == 31) {
                return "Staff Pass"
            } else {
                return "Unknown Type 22 PTYP %d".format(product.getIPEDirEntry().getPTYP())
            }
        } else if (product is Type23) {
            val ptyp: Int = product.getIPEDirEntry().getPTYP()
            if (ptyp == 1) {
                return "Anytime Single"
            } else if (ptyp == 2) {
                // Validity codes 26 and 27 mark the single as Super Off-Peak. Every other code
                // gives plain Off-Peak.
                return if (product.getValidityCode().toInt() == 26 ||
                    product.getValidityCode().toInt() == 27
                ) "Super Off-Peak Single" else "Off-Peak Single"
            } else if (ptyp == 3) {
                return "Anytime Return"
            } else if (ptyp == 4) {
                // Uses the same validity codes, 26 and 27, as the single case above.
                return if (product.getValidityCode().toInt() == 26 ||
                    product.getValidityCode().toInt() == 27
                ) "Super Off-Peak Return" else "Off-Peak Return"
            } else if (ptyp == 19) {
                return "Travelcard"
            }
        }
        return "Unknown ticket type"
    }

    /**
     * @return `true` if there is a railcard associated with this ticket.
     */
    fun hasRailcard(product: Product?): Boolean {
        if (product is Type22) {
            // Any concession count above zero counts as having a railcard.
            return product.getNumConcession() > 0
        } else if (product is Type23) {
            return product.getNumConcession() > 0
        } else {
            return false
        }
    }

    /**
     * @return `true` if this product is a travelcard.
     */
    fun isTravelcard(product: Product?): Boolean {
        if (product is Type22) {
            return product.getIPEDirEntry().getPTYP() == 19
        } else if (product is Type23) {
            return product.getIPEDirEntry().getPTYP() == 19
        }
        return false
    }

    /**
     * @return The route code associated with this product.
     */
    fun getRouteCode(product: Product?): String? {
        if (product is Type22) {
            return convertRouteCode(product.getRouteCode())
        } else if (product is Type23) {
            return convertRouteCode(product.getRouteCode())
        }
        return null
    }

    /**
     * Decodes a 10-digit hex route code into its characters, two hex digits per character.
     */
    private fun convertRouteCode(itsoRouteCode: String?): String? {
        // Only exactly 10-character codes are decoded. Null or any other length is returned
        // unchanged.
        if (itsoRouteCode != null && itsoRouteCode.length == 10) {
            val sb: StringBuilder = StringBuilder()
            var i = 0
            while (i < 10) {
                // Each pair of hex digits becomes one character code, so "3030313233" decodes to
                // "00123". A pair that is not valid hex throws NumberFormatException.
                val ch = itsoRouteCode.substring(i, i + 2).toInt(16)
                sb.append(ch.toChar())
                i += 2
            }
            return sb.toString()
        }
        return itsoRouteCode
    }

    /**
     * @return A piece of text describing the passengers for this ticket.
     */
    fun getPassengersText(product: Product?): String {
        var numAdults: Short = 0
        var numChildren: Short = 0
        var numConcessions: Short = 0

        if (product is Type22) {
            numAdults = product.getNumAdults()
            numChildren = product.getNumChildren()
            numConcessions = product.getNumConcession()
        } else if (product is Type23) {
            numAdults = product.getNumAdults()
            numChildren = product.getNumChildren()
            numConcessions = product.getNumConcession()
        }

        val sb: StringBuilder = StringBuilder()
        // Adults take precedence. Concessions are listed only when there are no adults. For
        // example, 2 adults and 1 child give "2 Adults & 1 Child", and 1 concession and 2 children
        // give "1 Concession & 2 Children". All zero gives an empty string.
        if (numAdults > 0) {
            sb.append("%d %s".format(
                numAdults,
                if (numAdults == 1.toShort()) "Adult" else "Adults")
            )
            if (numChildren > 0) {
                sb.append(" & ")
            }
        } else if (numConcessions > 0) {
            sb.append("%d %s".format(
                numConcessions,
                if (numConcessions == 1.toShort()) "Concession" else "Concessions"
            ))
            if (numChildren > 0) {
                sb.append(" & ")
            }
        }
        if (numChildren > 0) {
            sb.append("%d %s".format(
                numChildren,
                if (numChildren == 1.toShort()) "Child" else "Children"
            ))
        }
        return sb.toString()
    }

    /**
     * @return A piece of text describing the price this ticket was bought for, including currency.
     */
    fun getPriceText(product: Product?): String {
        var pence = 0
        if (product is Type22) {
            pence = product.getAmountPaid().amount
        } else if (product is Type23) {
            pence = product.getAmountPaid().amount
        }
        val formatter: NumberFormat = DecimalFormat.getCurrencyInstance(Locale.UK)
        // The amount is in pence, so 1250 gives "£12.50". A product of neither type shows "£0.00".
        return formatter.format(pence / 100.0)
    }

    /**
     * @return A time as used by the ITSO spec (minutes since midnight), as a human-readable piece of
     * text.
     */
    fun itsoTimeAsString(minutes: Int): String {
        var minutes: Int = minutes
        // Only one day is subtracted, so 1500 gives " 1.00". The hour is space-padded to two
        // places: 570 gives " 9.30".
        if (minutes > 24 * 60) {
            minutes -= 24 * 60
        }
        val remainingMinutes: Int = minutes % 60
        minutes /= 60
        return "%2d.%02d".format(minutes, remainingMinutes)
    }

    /**
     * Gets a display name for a station, given the NLC.
     * @param nlc The NLC code of the station.
     * @param context Unused.
     * @return The NLC itself, or a generic string if there is none.
     */
    private fun getStationName(nlc: String?, context: Context): String? {
        return nlc ?: "???"
    }
}
