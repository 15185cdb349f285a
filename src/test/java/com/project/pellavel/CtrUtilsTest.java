/*
 * Checks CtrUtils.exif2Loc and getAddress under Robolectric with native graphics, which lets photo
 * write a real 8×8 JPEG and store GPS and date tags in its EXIF. exif2Loc is called with "0" for a
 * photo and "1" for a video. It returns a list holding a Location, a second value and the date, or
 * null when no position is found. Video metadata comes from ShadowMediaMetadataRetriever entries
 * keyed by path, and GeocoderBackend replaces the Geocoder so that getAddress sees one fixed
 * address.
 */
package com.project.pellavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CtrUtilsTest {

    /**
     * Coordinates are degree, minute and second rationals, and the ref letters carry the
     * hemisphere.
     */
    private static String photo(String lat, String latRef, String lon, String lonRef) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Native graphics mode lets compress write real JPEG bytes for ExifInterface to edit.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latRef);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lonRef);
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2023:07:25 22:51:00");
        // saveAttributes writes the tags back into the file, which is what exif2Loc reads.
        exif.saveAttributes();
        return file.getPath();
    }

    @Test
    public void photoExifGivesSignedDegreesAndDate() throws Exception {
        List<Object> north = CtrUtils.exif2Loc(photo("40/1,26/1,4614/100", "N", "116/1,30/1,0/1", "E"), "0");
        // 40/1,26/1,4614/100 is 40° 26' 46.14", so 40 + 26/60 + 46.14/3600 = 40.44615.
        assertEquals(40.44615, ((Location) north.get(0)).getLatitude(), 1e-5);
        assertEquals(116.5, ((Location) north.get(0)).getLongitude(), 1e-9);
        assertEquals("0", north.get(1));
        assertEquals("2023:07:25 22:51:00", north.get(2));

        // S and W refs make both coordinates negative: 33° 52' gives -33.8667 and 151° 12' gives
        // -151.2.
        List<Object> south = CtrUtils.exif2Loc(photo("33/1,52/1,0/1", "S", "151/1,12/1,0/1", "W"), "0");
        assertEquals(-(33 + 52 / 60.0), ((Location) south.get(0)).getLatitude(), 1e-6);
        assertEquals(-(151 + 12 / 60.0), ((Location) south.get(0)).getLongitude(), 1e-6);

        // Empty latitude and longitude make the whole result null rather than a list.
        assertNull("no GPS in the EXIF", CtrUtils.exif2Loc(photo("", "N", "", "E"), "0"));
    }

    @Test
    public void videoGivesTheLocationTagDurationAndDate() {
        String path = "/sdcard/DCIM/clip.mp4";
        // The location tag holds the signed latitude followed directly by the signed longitude,
        // ending in a slash.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_LOCATION, "+37.4219-122.0840/");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "61500");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DATE, "20230725T225100.000Z");
        List<Object> video = CtrUtils.exif2Loc(path, "1");
        assertEquals(37.4219, ((Location) video.get(0)).getLatitude(), 1e-9);
        assertEquals(-122.084, ((Location) video.get(0)).getLongitude(), 1e-9);
        // Duration 61500 ms comes back as "61", whole seconds with the half second dropped.
        assertEquals("61", video.get(1));
        // The video date is returned exactly as stored.
        assertEquals("20230725T225100.000Z", video.get(2));

        String noTag = "/sdcard/DCIM/indoors.mp4";
        ShadowMediaMetadataRetriever.addMetadata(noTag, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // A duration alone is not enough, and without a location tag the result is null.
        assertNull("no location tag", CtrUtils.exif2Loc(noTag, "1"));
    }

    /** The device's geocoder backend: one address with four lines near Beijing, nothing elsewhere. */
    @Implements(Geocoder.class)
    public static class GeocoderBackend {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Any latitude more than 0.1° from 39.9 gets an empty list, and longitude is ignored.
            if (Math.abs(latitude - 39.9) > 0.1) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市");
            address.setAddressLine(1, "朝阳区");
            address.setAddressLine(2, "建国路");
            // The fourth line is set so that the test shows getAddress joins only the first three.
            address.setAddressLine(3, "88号");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderBackend.class)
    public void addressJoinsTheFirstThreeLines() {
        assertEquals("北京市朝阳区建国路", CtrUtils.getAddress(RuntimeEnvironment.getApplication(), 39.9, 116.4));
        // An empty address list gives an empty string, not null.
        assertEquals("", CtrUtils.getAddress(RuntimeEnvironment.getApplication(), 10, 10));
    }
}
