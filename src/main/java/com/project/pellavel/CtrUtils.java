package com.project.pellavel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CtrUtils {

    /**
     * Converts an EXIF rational triple to decimal degrees, e.g. "40/1,26/1,4614/100" gives 40 +
     * 26/60 + 46.14/3600 ≈ 40.44615. Null or malformed input returns 999, and callers treat
     * anything above 180 as failure. A failure after the degrees part returns a partial value, not
     * 999. A zero denominator yields Infinity or NaN rather than an exception.
     */
    static double dms2Dbl(String dms) {
        double result = 999;
        try {
            String[] splits = dms.split(",", 3);
            String[] ratio;
            ratio = splits[0].split("/", 2);
            double degrees = (new Double(ratio[0]) / new Double((ratio[1])));
            result = degrees;
            ratio = splits[1].split("/", 2);
            double minutes = (new Double(ratio[0]) / new Double((ratio[1])));
            result += minutes / 60;
            ratio = splits[2].split("/", 2);
            double seconds = (new Double(ratio[0]) / new Double((ratio[1])));
            result += seconds / 3600;
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Type "1" reads a video through MediaMetadataRetriever; any other type reads image EXIF.
     * Returns [Location, duration in seconds as a string, date string], or null when the video has
     * no location tag, or the image EXIF cannot be read or its coordinates do not parse.
     */
    public static List<Object> exif2Loc(String path, String type) {
        String lat;
        String lon;
        String latRef;
        String lonRef;
        String dat;
        String dur;
        Location loc;
        List<Object> ret = new ArrayList<>();
        if (type.equals("1")) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            // Milliseconds are integer-divided by 1000 before rounding, so 61500 ms gives "61".
            dur = String.valueOf(Math.round((Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000)));
            dat = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            // A video without a location tag gives null, as an image without GPS does.
            if (location == null)
                return null;
            loc = new Location("exif");
            // Sign characters are kept so southern and western coordinates stay negative
            loc.setLatitude(Double.parseDouble(location.substring(0, 8)));
            // The fixed offsets expect the ISO 6709 form: "+37.4219-122.0840/" gives +37.4219 and
            // -122.0840. A value of any other width is cut at the wrong place.
            loc.setLongitude(Double.parseDouble(location.substring(8, 17)));
            Log.d("location===", loc.getLatitude() + "      " + loc.getLongitude() + "                       " + location);
            ret.add(loc);
            ret.add(dur);
            ret.add(dat);
        } else {
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(path);
                lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                lon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                latRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                lonRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                dat = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

            } catch (IOException ignored) {
                return null;
            }
            Log.d("ExifInterface  lat:", lat + "   lon:" + lon);
            double dblLat = dms2Dbl(lat);
            // 999 from dms2Dbl marks an unparseable value, and this check catches it.
            if (dblLat > 180)
                return null;
            double dblLon = dms2Dbl(lon);
            if (dblLon > 180)
                return null;
            // Hemisphere refs are read only after both values parse; S and W flip the sign.
            if (latRef.contains("S"))
                dblLat = -dblLat;
            if (lonRef.contains("W"))
                dblLon = -dblLon;
            loc = new Location("exif");
            loc.setLatitude(dblLat);
            loc.setLongitude(dblLon);
            Log.d("exif2Loc  lat:", dblLat + "   lon:" + dblLon);
            ret.add(loc);
            // Images carry no duration, so "0" keeps the list the same shape as the video branch.
            ret.add("0");
            ret.add(dat);
        }
        return ret;
    }

    /**
     * Joins up to the first three address lines of the best match with no separator. Returns an
     * empty string when there is no match or the geocoder throws.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        StringBuilder strReturnedAddress = new StringBuilder();
        try {
            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                Address returnedAddress = addresses.get(0);
                // Lines the geocoder did not provide are skipped
                for (int i = 0; i <= 2; i++) {
                    String line = returnedAddress.getAddressLine(i);
                    if (line != null)
                        strReturnedAddress.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strReturnedAddress.toString();
    }
}
