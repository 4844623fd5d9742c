/*
 * Holds layout colour and banner settings as plain strings, which Gson fills from the JSON keys
 * named in each SerializedName annotation and which are read back through getters and setters.
 * Nothing here parses or checks the values; the one derived reading is getTopLogoOnline, which
 * turns the stored text into a Boolean.
 */
package com.quanorix.medical.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LayoutColors {

    /**
     * l1 to l4 map to the JSON keys of the same names; each stays null when its key is absent from
     * the parsed JSON.
     */
    @SerializedName("l1")
    private String l1;
    @SerializedName("l2")
    private String l2;
    @SerializedName("l3")
    private String l3;
    @SerializedName("l4")
    private String l4;

    /**
     * lt1 to lt4 follow the same rule as l1 to l4, with their own keys.
     */
    @SerializedName("lt1")
    private String lt1;
    @SerializedName("lt2")
    private String lt2;
    @SerializedName("lt3")
    private String lt3;
    @SerializedName("lt4")
    private String lt4;

    /**
     * Field names with underscores match their keys exactly, which is why the getters and setters
     * keep the underscores too.
     */
    @SerializedName("kiosk_shadow_color")
    private String kiosk_shadow_color;

    @SerializedName("topbar_icon_color")
    private String topbar_icon_color;

    /**
     * Kept as text rather than a boolean, so whatever the JSON holds is stored; getTopLogoOnline
     * converts it on each read.
     */
    @SerializedName("toplogo_online")
    private String toplogo_online;

    /**
     * Only this field carries Expose, which matters only when the Gson instance excludes fields
     * without that annotation; in that mode this would be the only field Gson reads or writes.
     */
    @Expose
    @SerializedName("kioskbg")
    private String kioskbg;

    @SerializedName("topbarbg")
    private String topbarbg;

    @SerializedName("topbarlinebg")
    private String topbarlinebg;

    @SerializedName("kiosklinepion")
    private String kiosklinepion;

    @SerializedName("kiosktext")
    private String kiosktext;

    @SerializedName("kiosktexttitle")
    private String kiosktexttitle;

    @SerializedName("kiosktextcover")
    private String kiosktextcover;

    @SerializedName("kiosktextstrzalka")
    private String kiosktextstrzalka;

    /**
     * banersrc and banerurl are kept exactly as received, with no URL checking.
     */
    @SerializedName("banersrc")
    private String banersrc;

    @SerializedName("banerurl")
    private String banerurl;

    @SerializedName("bookmarkslabeltop")
    private String bookmarkslabeltop;

    @SerializedName("bookmarkslabelstext")
    private String bookmarkslabelstext;

    @SerializedName("kioskthumbtextsize")
    private String kioskthumbtextsize;


    /**
     * Getters return the stored string as is, null included; no default colour is substituted.
     */
    public String getL1() {
        return l1;
    }

    public void setL1(String l1) {
        this.l1 = l1;
    }

    public String getL2() {
        return l2;
    }

    public void setL2(String l2) {
        this.l2 = l2;
    }

    public String getL3() {
        return l3;
    }

    public void setL3(String l3) {
        this.l3 = l3;
    }

    public String getL4() {
        return l4;
    }

    public void setL4(String l4) {
        this.l4 = l4;
    }

    public String getLt1() {
        return lt1;
    }

    public void setLt1(String lt1) {
        this.lt1 = lt1;
    }

    public String getLt2() {
        return lt2;
    }

    public void setLt2(String lt2) {
        this.lt2 = lt2;
    }

    public String getLt3() {
        return lt3;
    }

    public void setLt3(String lt3) {
        this.lt3 = lt3;
    }

    public String getLt4() {
        return lt4;
    }

    public void setLt4(String lt4) {
        this.lt4 = lt4;
    }

    public String getKiosk_shadow_color() {
        return kiosk_shadow_color;
    }

    public void setKiosk_shadow_color(String kiosk_shadow_color) {
        this.kiosk_shadow_color = kiosk_shadow_color;
    }

    public String getTopbar_icon_color() {
        return topbar_icon_color;
    }

    public void setTopbar_icon_color(String topbar_icon_color) {
        this.topbar_icon_color = topbar_icon_color;
    }

    /**
     * Boolean.valueOf gives true only for the text true in any letter case; null, 1, yes or an
     * empty string all give false.
     */
    public Boolean getTopLogoOnline() { return Boolean.valueOf(toplogo_online); }

    /**
     * Stores the text unchanged, so a stored "1" still reads as false through getTopLogoOnline.
     */
    public void setTopLogoOnline(String toplogo_online) { this.toplogo_online = toplogo_online; }

    public String getKioskbg() {
        return kioskbg;
    }

    public void setKioskbg(String kioskbg) {
        this.kioskbg = kioskbg;
    }

    public String getTopbarbg() {
        return topbarbg;
    }

    public void setTopbarbg(String topbarbg) {
        this.topbarbg = topbarbg;
    }

    public String getTopbarlinebg() {
        return topbarlinebg;
    }

    public void setTopbarlinebg(String topbarlinebg) {
        this.topbarlinebg = topbarlinebg;
    }

    public String getKiosklinepion() {
        return kiosklinepion;
    }

    public void setKiosklinepion(String kiosklinepion) {
        this.kiosklinepion = kiosklinepion;
    }

    public String getKiosktext() {
        return kiosktext;
    }

    public void setKiosktext(String kiosktext) {
        this.kiosktext = kiosktext;
    }

    public String getKiosktexttitle() {
        return kiosktexttitle;
    }

    public void setKiosktexttitle(String kiosktexttitle) {
        this.kiosktexttitle = kiosktexttitle;
    }

    public String getKiosktextcover() {
        return kiosktextcover;
    }

    public void setKiosktextcover(String kiosktextcover) {
        this.kiosktextcover = kiosktextcover;
    }

    public String getKiosktextstrzalka() {
        return kiosktextstrzalka;
    }

    public void setKiosktextstrzalka(String kiosktextstrzalka) {
        this.kiosktextstrzalka = kiosktextstrzalka;
    }

    public String getBanersrc() {
        return banersrc;
    }

    public void setBanersrc(String banersrc) {
        this.banersrc = banersrc;
    }

    public String getBanerurl() {
        return banerurl;
    }

    public void setBanerurl(String banerurl) {
        this.banerurl = banerurl;
    }
}
