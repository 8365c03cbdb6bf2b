/*
 * Integer codes and display strings for test strips and for measured values, with each integer
 * paired with a string of the same suffix.
 */
package com.telvazo.wonjunlee.bdir.constants;

/**
 * Strip codes and data codes are separate number spaces. The same number means different things in
 * each: 0x01 is STRIP_LIPID but DATA_GLU.
 */
public class Type {

    /**
     * The lipid strip's display string is spelled "LIQID".
     */
    public static final int STRIP_LIPID    = 0x01;
    public static final int STRIP_TC       = 0x02;
    public static final int STRIP_TG       = 0x03;
    public static final int STRIP_HDL      = 0x04;
    public static final int STRIP_TC_HDL   = 0x05;
    public static final int STRIP_Hb       = 0x06;
    public static final int STRIP_TC_TG    = 0x07;
    /**
     * STRIP_GLU is 0x08, which in the data space is DATA_Hb.
     */
    public static final int STRIP_GLU      = 0x08;

    /**
     * These strings follow the strip codes above one-for-one, including the "LIQID" spelling for
     * STRIP_LIPID.
     */
    public static final String STRIP_STR_LIPID      = "LIQID";
    public static final String STRIP_STR_TC         = "TC";
    public static final String STRIP_STR_TG         = "TG";
    public static final String STRIP_STR_HDL        = "HDL";
    public static final String STRIP_STR_TC_HDL     = "TC/HDL";
    public static final String STRIP_STR_Hb         = "Hb";
    public static final String STRIP_STR_TC_TG      = "TC/TG";
    public static final String STRIP_STR_GLU        = "GLU";

    /**
     * Only 0x02 to 0x04 mean the same analyte in both spaces; from 0x05 on they differ, so 0x05 is
     * STRIP_TC_HDL but DATA_LDL and 0x06 is STRIP_Hb but DATA_TC_HDL.
     */
    public static final int DATA_GLU        = 0x01;
    public static final int DATA_TC         = 0x02;
    public static final int DATA_TG         = 0x03;
    public static final int DATA_HDL        = 0x04;
    public static final int DATA_LDL        = 0x05;
    public static final int DATA_TC_HDL     = 0x06;
    public static final int DATA_LDL_HDL    = 0x07;
    public static final int DATA_Hb         = 0x08;

    /**
     * Several of these texts ("GLU", "TC", "TG", "HDL", "TC/HDL", "Hb") are identical to strip
     * strings, so a shown string does not reveal which code space it came from.
     */
    public static final String DATA_STR_GLU         = "GLU";
    public static final String DATA_STR_TC          = "TC";
    public static final String DATA_STR_TG          = "TG";
    public static final String DATA_STR_HDL         = "HDL";
    public static final String DATA_STR_LDL         = "LDL";
    public static final String DATA_STR_TC_HDL      = "TC/HDL";
    public static final String DATA_STR_LDL_HDL     = "LDL/HDL";
    public static final String DATA_STR_Hb          = "Hb";
}
