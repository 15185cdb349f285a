/*
 * Plain mutable data holder in which only version starts non-null, as empty.
 */
package app.report.config;

public class UploadConfig {


    public String code;
    public String label;
    public String description;
    public String key;

    public String version = "";

    public String tag;
    public String extra;
}
