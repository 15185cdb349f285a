/*
 * Holds page, session, device and category settings that default to empty strings, plus four
 * pluggable providers. One provider supplies the page name that resolvePageName uses. The other
 * three are set and read only through accessors.
 */
package com.weltetia.jdma.minterface;

public class TrackerConfig {
    public int version = 1;
    public String pageName = "";
    public String title = "";
    public String referrer = "";
    public String source = "";
    public String sessionId = "";
    public String deviceId = "";
    public String channel = "";
    public String module = "";
    public String category = "";
    /**
     * Has no default, so it stays null until assigned.
     */
    public StringTriple info;

    private PageNameSource pageNameSource;
    private FeatureChecker readyChecker;
    private FlagStore flagStore;
    private AppInfoProvider propertyProvider;

    /**
     * A non-null pageNameSource wins even when it returns null or empty; otherwise the pageName
     * field, which defaults to "", is returned.
     */
    public String resolvePageName() {
        if (pageNameSource != null) {
            return pageNameSource.getName();
        }
        return pageName;
    }

    public FeatureChecker getReadyChecker() {
        return readyChecker;
    }

    public FlagStore getFlagStore() {
        return flagStore;
    }

    public AppInfoProvider getPropertyProvider() {
        return propertyProvider;
    }

    public void setReadyChecker(FeatureChecker checker) {
        readyChecker = checker;
    }

    public void setFlagStore(FlagStore store) {
        flagStore = store;
    }

    public void setPropertyProvider(AppInfoProvider provider) {
        propertyProvider = provider;
    }
}
