package com.garsavio.maven.plugin.jainslee.packaging;

public enum SLEEComponentPackaging {

    EVENTS,
    LIBRARY,
    PROFILESPEC,
    RA,
    RATYPE,
    SBB;

    private static String PREFIX = "jainslee-";

    private static String SUFFIX = "-jar";

    @Override
    public String toString() {
        // Builds the packaging id from the constant name, so SBB becomes "jainslee-sbb-jar".
        // Renaming a constant changes the id that projects declare.
        return PREFIX + name().toLowerCase() + SUFFIX;
    }

    /**
     * 
     * @param projectPackaging
     *            the packaging to check
     * @return true if the packaging is one of the SLEE packaging types.
     */
    public static boolean isValidProjectPackaging(String projectPackaging) {
        // Matching is exact and case-sensitive against toString(). A null argument never matches
        // and gives false.
        for (SLEEComponentPackaging validProjectPackaging : SLEEComponentPackaging.values()) {
            if (validProjectPackaging.toString().equals(projectPackaging)) {
                return true;
            }
        }
        return false;
    }
}
