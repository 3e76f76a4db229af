/*
 * Ways an image can be laid out for display, each with a layout name, plus a lookup from that
 * name.
 */
package com.melsatra.insta360.arutils.source;

public enum MODEL_TYPE{
    NORMAL(""),
    SPHERICAL_MONO("mono"),
    SPHERICAL_TOP_BOTTOM("top-bottom"),
    SPHERICAL_LEFT_RIGHT("left-right");

    private String name;

    MODEL_TYPE(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    /**
     * Case-sensitive exact match. Null, the empty string, and any unknown name all return NORMAL.
     */
    public static MODEL_TYPE create(String name){
        if(null == name)return NORMAL;
        if(name.equals(SPHERICAL_MONO.getName()))return SPHERICAL_MONO;
        if(name.equals(SPHERICAL_TOP_BOTTOM.getName()))return SPHERICAL_TOP_BOTTOM;
        if(name.equals(SPHERICAL_LEFT_RIGHT.getName()))return SPHERICAL_LEFT_RIGHT;
        return NORMAL;
    }
}
