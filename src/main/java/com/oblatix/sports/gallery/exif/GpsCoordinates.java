/*
 * Reads the four GPS tags from a photo's EXIF data and turns them into signed decimal degrees,
 * leaving both values at 0 unless all four tags are present.
 */
package com.oblatix.sports.gallery.exif;

import android.media.ExifInterface;

public class GpsCoordinates {
    private boolean hasGps = false;
    public double latitude = 0;
    public double longitude = 0;

    public GpsCoordinates(ExifInterface photoExif) {
        final String latitudeValue = photoExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        final String latitudeRef = photoExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
        final String longitudeValue = photoExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        final String longitudeRef = photoExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        if((latitudeValue != null)
                && (latitudeRef != null)
                && (longitudeValue != null)
                && (longitudeRef != null))
        {
            hasGps = true;
            // Any reference other than N, or other than E for longitude below, makes the value
            // negative, which gives south and west.
            latitude = latitudeRef.equals("N") ? parseCoordinate(latitudeValue) : 0 - parseCoordinate(latitudeValue);
            longitude = longitudeRef.equals("E") ? parseCoordinate(longitudeValue) : 0 - parseCoordinate(longitudeValue);
        }
    }

    private double parseCoordinate(String value) {
        // Expects three rationals for degrees, minutes and seconds. For 40/1,26/1,4632/100 this
        // gives 40 + 26/60 + 46.32/3600, about 40.4462. Fewer than three parts, or a part without
        // a slash, throws ArrayIndexOutOfBoundsException, and non-numeric text throws
        // NumberFormatException. A zero denominator gives infinity or NaN instead.
        String[] parts = value.split(",", 3);

        String[] degreeParts = parts[0].split("/", 2);
        Double degreeNumerator = new Double(degreeParts[0]);
        Double degreeDenominator = new Double(degreeParts[1]);
        Double degrees = degreeNumerator / degreeDenominator;

        String[] minuteParts = parts[1].split("/", 2);
        Double minuteNumerator = new Double(minuteParts[0]);
        Double minuteDenominator = new Double(minuteParts[1]);
        Double minutes = minuteNumerator / minuteDenominator;

        String[] secondParts = parts[2].split("/", 2);
        Double secondNumerator = new Double(secondParts[0]);
        Double secondDenominator = new Double(secondParts[1]);
        Double seconds = secondNumerator / secondDenominator;

        return degrees + (minutes / 60) + (seconds / 3600);
    }

    @Override
    public String toString() {
        return String.valueOf(latitude) + ", " + String.valueOf(longitude);
    }
}
