// Stand-in for PersianDateFormat of the PersianDate library (saman.zamani.persiandate), which no
// registry here serves: formats a Persian date as year/month/day, e.g. 1360/01/05. Only the members
// that the app calls.
package saman.zamani.persiandate;

public class PersianDateFormat {
    public String format(PersianDate date) {
        return String.format(java.util.Locale.US, "%04d/%02d/%02d", date.getShYear(), date.getShMonth(), date.getShDay());
    }
}
