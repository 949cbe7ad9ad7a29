/*
 * Holds the fixed software, database and build version numbers and formats them into dotted
 * strings. getFullApplicationVersion joins the three numbers, and getApplicationNameAndFullVersion
 * puts a fixed label in front of that string.
 */
package com.selnolia.application;

public class VersionDescriptor {

    private static final String version = "1";
    private static final int databaseVersion = 33;
    private static final int buildVersion = 272;
    
    public static String getSoftwareVersion() {
        return version;
    }
    
    public static int getDataBaseVersion() {
        return databaseVersion;
    }
    
    public static int getBuildVersion() {
        return buildVersion;
    }
    
    /**
     * With the values above this gives "1.33.272". The middle number is the schema version that
     * CheckDataBaseAction compares with the database.
     */
    public static String getFullApplicationVersion() {
        StringBuilder b = new StringBuilder();
        b.append(version);
        b.append(".");
        b.append(databaseVersion);
        b.append(".");
        b.append(buildVersion);
        return b.toString();
    }

    public static String getApplicationNameAndFullVersion() {
        StringBuilder b = new StringBuilder("OPdv ");
        b.append(getFullApplicationVersion());
        return b.toString();
    }
    
}
