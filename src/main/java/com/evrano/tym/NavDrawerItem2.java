/*
 * Carries one content/date pair. The two-argument constructor writes a log line each time it runs,
 * while the no-argument form leaves both fields null until the setters are called.
 */
package com.evrano.tym;

import android.util.Log;

/**
 * Holds a content string and a date string.
 */
public class NavDrawerItem2 {

    private String content;
    private String date;
    

    public NavDrawerItem2() {
    }

    public NavDrawerItem2(String content, String date ) {
        Log.e("ndi","kk");
    	this.content = content;
        this.date=date;
        
    }

   

    public String getContent() {
        return this.content;
    }

    public String getDate() {
        return this.date;
    }

    public void setContent(String content)
    {
    	this.content=content;
    }
    public void setDate(String date)
    {
    	this.date=date;
    }
    

}
