/*
 * Carries one hijri/eng string pair. The two-argument constructor logs each time it runs, while
 * the empty constructor leaves both fields null until set.
 */
package com.evrano.tym;

import android.util.Log;

public class NavDrawerItem3 {

    private String hijri;
    private String eng;
    

    public NavDrawerItem3() {
    }

    public NavDrawerItem3(String h, String e ) {
        Log.e("ndi","kk");
    	this.hijri = h;
        this.eng=e;
        
    }

   

    public String getHijri() {
        return this.hijri;
    }

    public String getEng() {
        return this.eng;
    }

    public void setHijri(String h)
    {
    	this.hijri=h;
    }
    public void setEng(String e)
    {
    	this.eng=e;
    }
    

}
