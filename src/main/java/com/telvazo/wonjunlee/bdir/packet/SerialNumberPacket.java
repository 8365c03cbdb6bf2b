/*
 * Holds a device's model code and serial number, and turns the model code into a display label and
 * a product code string through two separate lookups.
 */
package com.telvazo.wonjunlee.bdir.packet;

public class SerialNumberPacket {

    private int model;
    private String serialNumber;

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    /**
     * Codes 1, 2 and 3 all give the same label; any code outside 1 to 6, including the unset
     * default 0, returns null.
     */
    public String getModelLabel(){
        switch(model){
            case 1 : return "VERI-Q BALANCE";
            case 2 : return "VERI-Q BALANCE";
            case 3 : return "VERI-Q BALANCE";
            case 4 : return "VERI-Q PHARM+";
            case 5 : return "VERI-Q MULTI";
            case 6 : return "VERI-Q HEALTHY";
        }
        return null;
    }

    /**
     * Each code from 1 to 6 gives its own product code; unknown or unset codes return null.
     */
    public String getModelProductName(){
        switch(model){
            case 1 : return "MGD-1001";
            case 2 : return "MGD-1001 PL";
            case 3 : return "MGD-2001";
            case 4 : return "MGD-1002A";
            case 5 : return "MMD-1";
            case 6 : return "MHD-1";
        }
        return null;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
