/*
 * Mutable holder for one location fix and its address parts, with helpers that join or trim
 * Chinese place-name strings.
 */
package base.utils.location;

import android.text.TextUtils;

public class LocationInfo {
    public String province;
    public String city;
    public String district;
    public double latitude;
    public double longitude;
    public String street;
    public String road;
    public String address;
    public long timestamp;
    
    public String getCityDistrict() {
        // Adds 市 and a space after a non-empty city, then appends the district. For example, city
        // A and district B give "A市 B", and an empty city gives just "B".
        return String.format("%s%s", TextUtils.isEmpty(city) ? "" : city + "市 ", TextUtils.isEmpty(district) ? "" : district);
    }
    
    public String getDistrictRoad() {
        // Joins district and road with no separator, skipping empty parts.
        return String.format("%s%s", TextUtils.isEmpty(district) ? "" : district, TextUtils.isEmpty(road) ? "" : road);
    }
    
    /**
     * Strips 市 only when it is the last character, so "A市" becomes "A". The argument shadows the
     * city field, which is left unchanged, and null comes back as null.
     */
    public String trimCitySuffix(String city) {
        if (city != null) {
            int ix = city.lastIndexOf("市");
            if (ix >= 0 && ix == city.length() - 1)
                city = city.substring(0, city.length() - 1);
        }
        return city;
    }
}
